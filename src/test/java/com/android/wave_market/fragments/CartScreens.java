package com.android.wave_market.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.models.responsedata.payment.PlacedItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** What the cart and checkout tests share: named users, items on Home, the Home tab's screens. */
final class CartScreens {
    private CartScreens() {}

    /** A fresh account with a name (set through the app's updateProfile call). */
    static LoginData user(String first, String last) throws Exception {
        LoginData login = TestApp.newAccount();
        HashMap<String, String> map = new HashMap<>();
        map.put("first_name", first);
        map.put("last_name", last);
        map.put("phone", "5551234");
        map.put("profileImage", "null");
        CommonResponse r = RestClient.getRetrofitBuilder().create(ApiInterface.class).updateProfile(login.getToken(), map).execute().body();
        assertEquals("200", r.getStatusCode());
        login.getUser().setFirstName(first);
        login.getUser().setLastName(last);
        return login;
    }

    /** An item for sale of {@code seller}, with one image and the given pickup slots. */
    static Items item(LoginData seller, String name, String price, String quantity, String... slots) throws Exception {
        return TestApp.publishItem(seller, name + " " + System.nanoTime(), price, quantity, "2", "0", Arrays.asList(slots), "photo");
    }

    /** Runs the main looper with its clock (animations, layout) until the condition holds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The screen on top of the Home tab. */
    static Fragment top(Activity main) {
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeBase) return f.getChildFragmentManager().findFragmentById(R.id.homecontainer);
        }
        throw new AssertionError("no Home tab");
    }

    static <T extends Fragment> T shown(Activity main, Class<T> type) {
        until(() -> type.isInstance(top(main)) && top(main).isResumed());
        return type.cast(top(main));
    }

    static View view(Fragment screen, int id) {
        return screen.requireView().findViewById(id);
    }

    static void click(Fragment screen, int id) {
        view(screen, id).performClick();
        TestApp.settle(100);
    }

    /** Taps the item's tile in the Home grid and waits for its details (with the action buttons). */
    static ItemDiscription openItem(Activity main, Items item) {
        until(() -> row(view(top(main), R.id.itemlist), item.getName()) != null);
        row(view(top(main), R.id.itemlist), item.getName()).performClick();
        ItemDiscription details = shown(main, ItemDiscription.class);
        until(() -> view(details, R.id.llAvailabeTime) instanceof ViewGroup && ((ViewGroup) view(details, R.id.llAvailabeTime)).getChildCount() > 0);
        return details;
    }

    /** The row of a RecyclerView that shows this text. */
    static View row(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (TestApp.visibleTexts(rv.getChildAt(i)).toString().contains(text)) return rv.getChildAt(i);
        }
        return null;
    }

    /** Ticks the pickup slot at this index on ItemDiscription. */
    static void pickSlot(Fragment details, int index) {
        ((ViewGroup) view(details, R.id.llAvailabeTime)).getChildAt(index).findViewById(R.id.rbTimeCheck).performClick();
    }

    /** The message of the dialog on screen, which is then closed with its OK button. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog");
        String text = TestApp.visibleTexts(d.findViewById(R.id.atvTextMessage)).get(0);
        d.findViewById(R.id.abtOk).performClick();
        return text;
    }

    /** Adds the item to the cart from its details and comes back to Home. */
    static void addToCart(Activity main, Items item) {
        ItemDiscription details = openItem(main, item);
        click(details, R.id.abtAddToCart);
        dialog();
        click(details, R.id.menu_icon);
        until(() -> !(top(main) instanceof ItemDiscription) && top(main).isResumed());
    }

    /** Another buyer's cash order of one piece, with the form CheckOut.placeOderApi sends. */
    static void order(LoginData buyer, Items item) throws Exception {
        PlacedItem line = new PlacedItem();
        line.setId(item.getItem_id());
        line.setPrice(item.getPrice());
        line.setPickup("");
        line.setQuantity("1");
        HashMap<String, Object> map = new HashMap<>();
        map.put("paymentIdentifier", "");
        map.put("items", new Gson().toJson(Collections.singletonList(line)));
        map.put("paymentMode", 0);
        map.put("transaction_Id", "Cash");
        CommonResponse r = RestClient.getRetrofitBuilder().create(ApiInterface.class).placeOrder(buyer.getToken(), map).execute().body();
        assertEquals(r.getMessage(), "200", r.getStatusCode());
    }

    /** The stand-in's item now. */
    static JsonObject stored(Items item) {
        for (JsonObject o : backend.BackendServer.items()) {
            if (o.get("item_id").getAsLong() == item.getItem_id()) return o;
        }
        throw new AssertionError("no item " + item.getItem_id());
    }
}
