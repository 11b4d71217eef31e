/*
 * Robolectric tests drive the sell-an-item flow against the test backend. Each test signs in an
 * account that already has a saved seller id, launches MainActivity and opens SellYourItem from
 * the add-post button. It then fills the form, picks a photo through ImageSelection's gallery
 * intent and adds availability through the date and time picker dialogs. Assertions read the app's
 * views and message dialogs, and for a published item the backend's stored item record. The static
 * helpers shown and lastDialogText are also imported by SellerAccountTest.
 */
package com.android.wave_market.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.Confirmed;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.fragments.homefragments.sell_item.ImageSelection;
import com.android.wave_market.fragments.homefragments.sell_item.SellYourItem;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.networks.RestClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Sell an item (Home's add-post button -> SellYourItem, photos through ImageSelection) and its input checks. */
@RunWith(RobolectricTestRunner.class)
public class SellJobsTest {

    /**
     * Starts the test backend before every test; newAccount, the REST calls and the item lookups
     * all depend on it.
     */
    @Before
    public void setUp() {
        TestApp.backend();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    @Test
    public void sellsAnItemWithPhotos() throws Exception {
        // The seller id must be saved before the form opens, otherwise the add-post button shows
        // the seller-account prompt instead.
        LoginData login = sellerWithStripeId();
        MainActivity main = openSellYourItem();
        View form = shown(main, SellYourItem.class).getView();

        pickPhoto(main, form);
        // After returning from ImageSelection the form is looked up again, so later steps work on
        // the view that is on screen now.
        form = shown(main, SellYourItem.class).getView();
        ((EditText) form.findViewById(R.id.aetAddTitle)).setText("Desk lamp");
        ((EditText) form.findViewById(R.id.aetAddQuantity)).setText("2");
        ((EditText) form.findViewById(R.id.aetAddDiscription)).setText("Bright, barely used");
        // The category rows are opened first, then the Books row's radio button is tapped.
        form.findViewById(R.id.atvCatagory).performClick();
        View books = rowNamed(form.findViewById(R.id.llCategoriesList), "Books");
        books.findViewById(R.id.rbCategory).performClick();
        EditText price = form.findViewById(R.id.aetPrice);
        price.setText("12.50");
        // The field adds a "$" prefix by itself, so typing "12.50" reads back as "$12.50", while
        // the backend later stores plain "12.50".
        assertEquals("$12.50", price.getText().toString());

        // From is tomorrow and to is three days ahead, so both dates lie in the future.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 3);
        form.findViewById(R.id.aivAddAvailability).performClick();
        // getLatestDialog returns the most recently shown dialog, so the availability dialog is
        // captured before any picker opens over it.
        Dialog slot = ShadowDialog.getLatestDialog();
        // Both date fields are found by their hint while the availability dialog is still the
        // latest one.
        View fromDate = viewWithHint(slot, "From date"), toDate = viewWithHint(slot, "To date");
        fromDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted date-set callback before the next field is
        // clicked.
        shadowOf(getMainLooper()).idle();
        toDate.performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        setTime(slot.findViewById(R.id.atvTimeFrom), 9, 0);
        setTime(slot.findViewById(R.id.atvTimeTo), 17, 30);
        ((EditText) slot.findViewById(R.id.aetLocation)).setText("Library");
        slot.findViewById(R.id.abtDone).performClick();
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Both days use dd-MM-yyyy, and the 17:30 picked below reads as 05:30 PM in 12-hour form;
        // the same string is later expected on the review screen and in the backend.
        String expectedSlot = day.format(from.getTime()) + " - " + day.format(to.getTime()) + ", 09:00 AM - 05:30 PM @Library";
        // A closed dialog shows that Done accepted the entry.
        assertFalse(slot.isShowing());

        TextView review = form.findViewById(R.id.abtReviewBt);
        // The first tap only switches to review mode: the button turns into Publish and the inputs
        // become disabled.
        review.performClick();
        assertEquals("Publish", review.getText().toString());
        assertFalse(form.findViewById(R.id.aetAddTitle).isEnabled());
        assertEquals(java.util.Collections.singletonList(expectedSlot), TestApp.visibleTexts(form.findViewById(R.id.llReviwAvailabilities)));

        // The second tap publishes; the result arrives asynchronously, hence the wait for
        // Confirmed.
        review.performClick();
        TestApp.waitUntil(() -> shown(main, Confirmed.class) != null);
        View confirmed = shown(main, Confirmed.class).getView();
        assertTrue(TestApp.visibleTexts(confirmed).contains("Your item has been published"));
        // One picked photo gives one page in the confirmation pager.
        assertEquals(1, ((ViewPager) confirmed.findViewById(R.id.vpOrderedItems)).getAdapter().getCount());

        JsonObject item = itemOf(login, "Desk lamp");
        assertEquals("12.50", item.get("price").getAsString());
        assertEquals("2", item.get("item_quantity").getAsString());
        // This flow stores the item with post type "0".
        assertEquals("0", item.get("item_post_type").getAsString());
        assertEquals("Bright, barely used", item.get("item_description").getAsString());
        assertEquals(expectedSlot, item.getAsJsonArray("availability").get(0).getAsString());
        String[] images = item.get("item_all_images").getAsString().split(",");
        assertEquals(1, images.length);
        // The stored image is a URL on the local backend, so the picked file was uploaded rather
        // than sent as a file URI.
        assertTrue(images[0].startsWith("http://127.0.0.1:"));

        // Confirmed goes back to Home after its 2 s, and Home's feed shows the new item
        TestApp.settle(2500);
        // Home's feed must list the new title, which shows the list was reloaded after publishing.
        TestApp.waitUntil(() -> shown(main, Homepage.class) != null
                && TestApp.visibleTexts(shown(main, Homepage.class).getView().findViewById(R.id.itemlist)).contains("Desk lamp"));
        // and Profile's My posts lists it for sale
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).view.performClick();
        // Tab 3 opens Profile, and My posts should also list the item for sale.
        TestApp.waitUntil(() -> shown(main, Profile.class) != null);
        shown(main, Profile.class).getView().findViewById(R.id.atvMyPostsTab).performClick();
        TestApp.settle(1000);
        TestApp.waitUntil(() -> shown(main, MyPosts.class) != null
                && TestApp.visibleTexts(shown(main, MyPosts.class).getView().findViewById(R.id.rvItems)).contains("Desk lamp"));
    }

    @Test
    public void reviewChecksPhotoTitleAndPrice() throws Exception {
        // The returned login is not needed here; only the saved seller id matters.
        sellerWithStripeId();
        MainActivity main = openSellYourItem();
        View form = shown(main, SellYourItem.class).getView();
        // With nothing entered, the photo check is reported first.
        form.findViewById(R.id.abtReviewBt).performClick();
        assertEquals("Please select at least one image", lastDialogText());

        pickPhoto(main, form);
        form = shown(main, SellYourItem.class).getView();
        View review = form.findViewById(R.id.abtReviewBt);
        review.performClick();
        // The checks run in order: image, then title, then price, then availability.
        assertEquals("Please enter a title", lastDialogText());

        ((EditText) form.findViewById(R.id.aetAddTitle)).setText("Desk lamp");
        ((EditText) form.findViewById(R.id.aetAddQuantity)).setText("1");
        ((EditText) form.findViewById(R.id.aetAddDiscription)).setText("Bright");
        form.findViewById(R.id.atvCatagory).performClick();
        rowNamed(form.findViewById(R.id.llCategoriesList), "Books").findViewById(R.id.rbCategory).performClick();
        EditText price = form.findViewById(R.id.aetPrice);
        // Clearing the field still leaves the "$" prefix in place.
        price.setText("");
        assertEquals("$", price.getText().toString());
        review.performClick();
        assertEquals("Please enter a price", lastDialogText());
        price.setText("0");
        assertEquals("$0", price.getText().toString());
        review.performClick();
        // A price of 0 is rejected with the same message as an empty one.
        assertEquals("Please enter a price", lastDialogText());
        price.setText("5");
        review.performClick();
        // A price of 5 passes, so the next missing input, availability, is reported.
        assertEquals("Please add your availability", lastDialogText());
    }

    @Test
    public void categoryAndAvailabilityStayAfterPickingPhotos() throws Exception {
        sellerWithStripeId();
        MainActivity main = openSellYourItem();
        View form = shown(main, SellYourItem.class).getView();
        ((EditText) form.findViewById(R.id.aetAddTitle)).setText("Desk lamp");
        ((EditText) form.findViewById(R.id.aetAddQuantity)).setText("1");
        ((EditText) form.findViewById(R.id.aetAddDiscription)).setText("Bright");
        ((EditText) form.findViewById(R.id.aetPrice)).setText("5");
        form.findViewById(R.id.atvCatagory).performClick();
        rowNamed(form.findViewById(R.id.llCategoriesList), "Books").findViewById(R.id.rbCategory).performClick();
        // Category and availability are set before the photo pick, so the test checks that they
        // survive the round trip through ImageSelection.
        String slot = addAvailability(form, "Library");

        pickPhoto(main, form);
        form = shown(main, SellYourItem.class).getView();
        // only the chosen category is still checked
        ViewGroup categories = form.findViewById(R.id.llCategoriesList);
        View books = rowNamed(categories, "Books");
        // More than one row is required, so the loop also proves that the other rows are
        // unchecked.
        assertTrue(categories.getChildCount() > 1);
        for (int i = 0; i < categories.getChildCount(); i++) {
            // Each row's radio button is checked exactly when that row is the Books row.
            assertEquals(categories.getChildAt(i) == books, ((RadioButton) categories.getChildAt(i).findViewById(R.id.rbCategory)).isChecked());
        }
        // the availability is still listed, and removing it drops it from what is sent
        ViewGroup slots = form.findViewById(R.id.llAvailabilities);
        assertEquals(Collections.singletonList(slot), TestApp.visibleTexts(slots));
        // Removing the only entry empties the list, and review then reports availability missing
        // again.
        slots.getChildAt(0).findViewById(R.id.aivRemoveAvailability).performClick();
        assertEquals(0, slots.getChildCount());
        form.findViewById(R.id.abtReviewBt).performClick();
        assertEquals("Please add your availability", lastDialogText());
    }

    @Test
    public void photoScreenOpensWithNoPhotosPassed() throws Exception {
        sellerWithStripeId();
        MainActivity main = openSellYourItem();
        // An empty Bundle carries no image list, which checks that ImageSelection opens with zero
        // images instead of failing.
        ImageSelection selection = new ImageSelection();
        selection.setArguments(new Bundle());
        ((HomeBase) shown(main, SellYourItem.class).getParentFragment()).replaceFragment(selection,
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
        // The fragment is pushed through HomeBase's replaceFragment, the same container
        // SellYourItem lives in.
        TestApp.waitUntil(() -> shown(main, ImageSelection.class) != null);
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) selection.getView().findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** A fresh account that already has a seller account (saved with the backend and in the session). */
    private static LoginData sellerWithStripeId() throws Exception {
        // Creates the account on the backend, then registers a seller id through the app's own
        // Retrofit client.
        LoginData login = TestApp.newAccount();
        HashMap<String, String> map = new HashMap<>();
        // The nanoTime suffix keeps the id different for every call.
        map.put("stripe_connect_id", "acct_seller" + System.nanoTime());
        map.put("skip_stripe_id", "0");
        // The status code comes back as the string "200", not a number.
        assertEquals("200", RestClient.getRetrofitBuilder().create(ApiInterface.class)
                .addStripeId(login.getToken(), map).execute().body().getStatusCode());
        // The local login is updated to match the backend before signIn stores it as the session.
        login.getUser().setStripe_connect_id(map.get("stripe_connect_id"));
        TestApp.signIn(login);
        return login;
    }

    /** Launches the app, waits for Home's categories and taps the add-post button. */
    private static MainActivity openSellYourItem() {
        MainActivity main = (MainActivity) TestApp.launch();
        // The add-post button is tapped only after Home's categories have loaded, since the form's
        // category list uses them.
        TestApp.waitUntil(() -> TestApp.data().getHomeCategories() != null && !TestApp.data().getHomeCategories().isEmpty());
        main.findViewById(R.id.ccAddPost).performClick();
        TestApp.waitUntil(() -> shown(main, SellYourItem.class) != null);
        return main;
    }

    /** Upload images -> Gallery -> the picker's result comes back to the app -> Save. */
    private static void pickPhoto(MainActivity main, View form) throws Exception {
        form.findViewById(R.id.atvUploadImageBt).performClick();
        // The layout pass that the slide-out can bring while the form is still on screen.
        form.findViewById(R.id.vpDiscripImages).requestLayout();
        TestApp.waitUntil(() -> shown(main, ImageSelection.class) != null);
        View selection = shown(main, ImageSelection.class).getView();
        selection.findViewById(R.id.abtGallery).performClick();
        // Robolectric records the gallery request instead of launching a picker, so the test can
        // answer it.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The result is returned as a file URI to the PNG, as a gallery's content pick would
        // return it.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        shadowOf(getMainLooper()).idle();
        // Exactly one image is listed after the single pick.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) selection.findViewById(R.id.rvImages)).getAdapter().getItemCount());
        // end_bar_text is the Save action; it returns to the form.
        selection.findViewById(R.id.end_bar_text).performClick();
        TestApp.waitUntil(() -> shown(main, SellYourItem.class) != null);
    }

    /** A real PNG, as a gallery would hold it. */
    private static File photo() throws Exception {
        // A 40 by 30 bitmap filled with one color is written as PNG to a temp file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** + next to Availability -> tomorrow to tomorrow, 9:00 AM to 5:30 PM at the place -> Done; returns the entry. */
    private static String addAvailability(View form, String place) {
        form.findViewById(R.id.aivAddAvailability).performClick();
        Dialog slot = ShadowDialog.getLatestDialog();
        // The same day, tomorrow, is used for both dates.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        for (View date : new View[]{viewWithHint(slot, "From date"), viewWithHint(slot, "To date")}) {
            date.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        setTime(slot.findViewById(R.id.atvTimeFrom), 9, 0);
        setTime(slot.findViewById(R.id.atvTimeTo), 17, 30);
        ((EditText) slot.findViewById(R.id.aetLocation)).setText(place);
        slot.findViewById(R.id.abtDone).performClick();
        assertFalse(slot.isShowing());
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
        // With place "Library", this returns "<tomorrow> - <tomorrow>, 09:00 AM - 05:30 PM
        // @Library".
        return date + " - " + date + ", 09:00 AM - 05:30 PM @" + place;
    }

    /**
     * Opens the time picker for the field, sets the time, confirms it and idles the looper so the
     * field updates.
     */
    private static void setTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The fragment of that type shown now inside a tab (Home, Profile...), or null. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // The search starts from the activity's top-level fragments.
        return shownIn(main.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth-first search through nested child fragment managers; fragments that are not added are
     * skipped together with their children.
     */
    private static <T extends Fragment> T shownIn(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (!f.isAdded()) continue;
            // A match must be resumed with a view that is shown on screen, so fragments behind
            // others or in hidden tabs are passed over.
            if (type.isInstance(f) && f.isResumed() && f.getView() != null && f.getView().isShown()) return type.cast(f);
            T inner = shownIn(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Reads the message of the latest dialog, then taps OK so it is dismissed before the next
     * check.
     */
    static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.atvTextMessage)).getText().toString();
        dialog.findViewById(R.id.abtOk).performClick();
        return text;
    }

    /**
     * Returns the first row whose visible texts contain the name, and fails the test if no row
     * does.
     */
    private static View rowNamed(android.view.ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The field the user sees labelled with that hint. */
    private static View viewWithHint(Dialog dialog, String hint) {
        // Searches the whole window of the dialog, starting from its decor view.
        View found = withHint(dialog.getWindow().getDecorView(), hint);
        if (found == null) throw new AssertionError("no field labelled " + hint);
        return found;
    }

    private static View withHint(View view, String hint) {
        // The hint is a CharSequence, so contentEquals compares it as text.
        if (view instanceof TextView && ((TextView) view).getHint() != null && hint.contentEquals(((TextView) view).getHint())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withHint(((android.view.ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Filters the backend's items by author id and title.
     */
    private static JsonObject itemOf(LoginData login, String title) {
        List<JsonObject> mine = backend.BackendServer.items().stream()
                .filter(i -> i.get("author_id").getAsString().equals(login.getUser().getId())
                        && i.get("name").getAsString().equals(title))
                .collect(Collectors.toList());
        // Exactly one match is required, so a duplicate publish also fails here.
        assertEquals(1, mine.size());
        return mine.get(0);
    }
}
