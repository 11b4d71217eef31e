package com.android.wave_market.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.payment.PlacedItem;
import com.android.wave_market.models.responsedata.profiledata.ProfileResponce;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.Constants;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** What the profile and order tests share: two users, an order placed as CheckOut places it, finding screens. */
final class ProfileScreens {
    private ProfileScreens() {}

    /** A fresh account with a name (set through the app's updateProfile call). */
    static LoginData user(String first, String last) throws Exception {
        LoginData login = TestApp.newAccount();
        HashMap<String, String> map = new HashMap<>();
        map.put("first_name", first);
        map.put("last_name", last);
        map.put("phone", "5551234");
        map.put("profileImage", "null");
        CommonResponse r = api().updateProfile(login.getToken(), map).execute().body();
        assertEquals("200", r.getStatusCode());
        login.getUser().setFirstName(first);
        login.getUser().setLastName(last);
        return login;
    }

    /** Registers this device's token in Firestore Users/{id}, as the login presenter does, and waits for it. */
    static void device(LoginData login) {
        TestApp.data().getFirebaseTokens(login.getUser().getId(), login.getUser().getFirstName(),
                login.getUser().getLastName(), login.getUser().getImage());
        TestApp.waitUntil(() -> FirebaseFirestore.getInstance().collection("Users")
                .document(login.getUser().getId()).get().getResult().exists());
    }

    /** Places a cash order of one item, with the form CheckOut.placeOderApi sends; returns the order id. */
    static String order(LoginData buyer, long itemId, String price) throws Exception {
        PlacedItem line = new PlacedItem();
        line.setId(itemId);
        line.setPrice(price);
        line.setPickup("");
        line.setQuantity("1");
        ArrayList<PlacedItem> lines = new ArrayList<>();
        lines.add(line);
        HashMap<String, Object> map = new HashMap<>();
        map.put("paymentIdentifier", "");
        map.put("items", new Gson().toJson(lines));
        map.put("paymentMode", 0);
        map.put("transaction_Id", "Cash");
        CommonResponse r = api().placeOrder(buyer.getToken(), map).execute().body();
        assertEquals(r.getMessage(), "200", r.getStatusCode());
        return r.toResponseModel(PlacedOrderList.class).getPlacedOrderData().get(0).getOrder_id();
    }

    /** The seller completes the order with the call ReceivedAdapter makes. */
    static void complete(LoginData seller, String orderId) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("status", Constants.COMPLETEDORDER);
        assertEquals("200", api().updateOrderStatus(seller.getToken(), map).execute().body().getStatusCode());
    }

    /** The user's rating as their profile (profileData) shows it. */
    static String rating(LoginData user) throws Exception {
        return api().profileData(user.getToken(), user.getUser().getId()).execute().body()
                .toResponseModel(ProfileResponce.class).getUser_rating();
    }

    static ApiInterface api() {
        return RestClient.getRetrofitBuilder().create(ApiInterface.class);
    }

    /** Signs in, launches the app and opens the Profile tab (tab 3). */
    static MainActivity profile(LoginData login) {
        TestApp.signIn(login);
        MainActivity main = (MainActivity) TestApp.launch();
        main.tabLayout.getTabAt(3).select();
        TestApp.settle(300);
        return main;
    }

    /** The fragment of this type now on screen. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        TestApp.waitUntil(() -> find(((FragmentActivity) activity).getSupportFragmentManager(), type) != null);
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) found = type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) found = inner;
        }
        return found;
    }

    static void click(Fragment screen, int id) {
        screen.requireView().findViewById(id).performClick();
        TestApp.settle(100);
    }

    /** Waits for the list to hold {@code count} rows and lays them out. */
    static RecyclerView rows(Fragment screen, int id, int count) {
        RecyclerView rv = screen.requireView().findViewById(id);
        TestApp.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a button in the dialog now showing, and returns that dialog's message. */
    static String answer(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = text(dialog.getWindow().getDecorView(), R.id.atvTextMessage);
        dialog.findViewById(buttonId).performClick();
        TestApp.settle(100);
        return message;
    }
}
