/*
 * Tests the Home tab: the item feed and its refresh, search as you type, category pages, the
 * filter screen, item details and deleting one's own listing. Each test seeds accounts and
 * listings through TestApp and the REST API, signs one account in, launches MainActivity and then
 * reads the fragment in HomeBase's container through shown() and waitFor(). It checks both the
 * views and the state held by the test backend and the app's saved data. The static helpers carry
 * the navigation and waiting: openHome, openCategory, openFilter and openDetails each return once
 * the next screen has its view.
 */
package com.android.wave_market.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.fragments.filterfragment.FilterFragment;
import com.android.wave_market.fragments.homefragments.FullImage;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.homefragments.SchoolSupplies;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.RestClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.android.wave_market.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Home tab: the feed, search as you type, a category, the filter, item details, delete. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        TestApp.backend();
        // Clears the backend's data, so each test starts with no listings.
        backend.BackendServer.reset();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /** The screen shown in the Home tab's container. */
    static Fragment shown(Activity main) {
        // findFirst().get() throws if no HomeBase is attached, so this needs a launched
        // MainActivity.
        HomeBase home = (HomeBase) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeBase).findFirst().get();
        return home.getChildFragmentManager().findFragmentById(R.id.homecontainer);
    }

    static <T extends Fragment> T waitFor(Activity main, Class<T> type) {
        // The view check matters: a fragment can be in the container before onCreateView has run.
        TestApp.waitUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return type.cast(shown(main));
    }

    static String dialogText() {
        // Reads the message view of the most recently shown dialog, so a dialog must have been
        // shown first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atvTextMessage)).getText().toString();
    }

    static Activity openHome(LoginData user) {
        TestApp.signIn(user);
        Activity main = TestApp.launch();
        // Returns only once the Homepage is in the container with its view created.
        waitFor(main, Homepage.class);
        return main;
    }

    static RecyclerView homeGrid(Activity main, int count) {
        RecyclerView grid = shown(main).getView().findViewById(R.id.itemlist);
        // Waits for an exact count, so a partial or stale load keeps waiting rather than passing.
        TestApp.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        // Gives the layout a moment to place rows so findViewByPosition finds them.
        TestApp.settle(100);
        return grid;
    }

    /**
     * Returns the first child whose text view matches exactly; if none does, fails with the texts
     * that are visible.
     */
    static View child(ViewGroup parent, int textId, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            TextView t = parent.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) return parent.getChildAt(i);
        }
        throw new AssertionError("no " + text + " in " + TestApp.visibleTexts(parent));
    }

    static List<String> texts(ViewGroup parent, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            // A row counts when it has child views or holds the text view; its text is then read.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0 || row.findViewById(textId) != null)
                out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** A buyer buys all of an item through the app's placeOrder call (cash), so it is sold out. */
    static void buyAll(LoginData buyer, Items item, int quantity) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("paymentIdentifier", "");
        // The items field is one JSON array held as a string; for item 7 at price "3" and quantity
        // 1 it is [{"id":7,"price":"3","pickup":"","quantity":"1"}].
        map.put("items", "[{\"id\":" + item.getItem_id() + ",\"price\":\"" + item.getPrice() + "\",\"pickup\":\"\",\"quantity\":\"" + quantity + "\"}]");
        map.put("paymentMode", 0);
        map.put("transaction_Id", "Cash");
        // A status other than "200" fails the test at seeding time.
        assertEquals("200", RestClient.getRetrofitBuilder().create(ApiInterface.class).placeOrder(buyer.getToken(), map).execute().body().getStatusCode());
    }

    static JsonObject held(long itemId) {
        // The backend's stored row for the item; throws if no row has that id.
        return backend.BackendServer.items().stream().filter(o -> o.get("item_id").getAsLong() == itemId).findFirst().get();
    }

    @Test
    public void homeFeedShowsCategoriesAndOrderedItemsAndRefreshes() throws Exception {
        LoginData seller = TestApp.newAccount(), buyer = TestApp.newAccount();
        // The third argument is the quantity: buying its single unit below leaves it sold out.
        Items sold = TestApp.publishItem(seller, "Sold chair", "3", "1", "4", "0", Collections.emptyList());
        TestApp.publishItem(seller, "Old lamp", "12.5", "2", "4", "0", Collections.emptyList());
        buyAll(buyer, sold, 1);
        Activity main = openHome(TestApp.newAccount());
        // Both listings are counted, the sold-out one included.
        RecyclerView grid = homeGrid(main, 2);
        View page = shown(main).getView();
        // The category strip shows these five names in this order.
        assertEquals(Arrays.asList("School Supplies", "Books", "Electronics", "Furniture", "Clothing"),
                texts(page.findViewById(R.id.catogorylayout), R.id.catagoryname));
        View first = grid.getLayoutManager().findViewByPosition(0), second = grid.getLayoutManager().findViewByPosition(1);
        // The in-stock lamp comes first although it was published after the chair, and 12.5 is
        // shown as "$12.50".
        assertEquals("Old lamp", ((TextView) first.findViewById(R.id.itemname)).getText().toString());
        assertEquals("$12.50", ((TextView) first.findViewById(R.id.itemprice)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.ccDisabledForground).getVisibility());
        assertEquals("Sold chair", ((TextView) second.findViewById(R.id.itemname)).getText().toString());
        // The sold-out chair is drawn with the disabled overlay.
        assertEquals(View.VISIBLE, second.findViewById(R.id.ccDisabledForground).getVisibility());
        // The backend quantity confirms the purchase took the last unit.
        assertEquals("0", held(sold.getItem_id()).get("item_quantity").getAsString());

        // A third listing that only a refresh can show.
        TestApp.publishItem(seller, "New desk", "40", "1", "4", "0", Collections.emptyList());
        // saved filter data without a category list
        TestApp.waitUntil(() -> TestApp.data().getFilterdata() != null);
        com.android.wave_market.models.responsedata.dashboarddata.FilterData saved = TestApp.data().getFilterdata();
        saved.setCatagories(null);
        TestApp.data().saveFilterData(saved);
        // The refresh listener is private, so it is read by reflection and called the way a swipe
        // would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.srvRefreshLayout))).onRefresh();
        // The refresh must still load the feed with no saved category list.
        homeGrid(main, 3);
    }

    @Test
    public void emptyFeedShowsNoItems() throws Exception {
        Activity main = openHome(TestApp.newAccount());
        // Waits for the empty-feed label, then checks that a dialog with the same message was
        // shown.
        TestApp.waitUntil(() -> shown(main).getView().findViewById(R.id.atvNoItems).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.noitems), dialogText());
        assertTrue(backend.BackendServer.items().isEmpty());
    }

    /** Types into Home's search box, waits out the debounce and returns the dropdown's box. */
    static AutoCompleteTextView type(View page, String text) {
        // Focuses the box before typing, since its dropdown is shown for a focused field.
        AutoCompleteTextView box = page.findViewById(R.id.aetSearch);
        box.requestFocus();
        box.setText(text);
        TestApp.settle(1300);
        // The dropdown must be showing with results before the box is returned.
        TestApp.waitUntil(() -> box.isPopupShowing() && box.getAdapter() != null);
        return box;
    }

    @Test
    public void homeSearchAsYouTypeListsTheMatches() throws Exception {
        LoginData seller = TestApp.newAccount();
        Items kettle = TestApp.publishItem(seller, "Blue kettle", "9", "1", "3", "0", Collections.emptyList());
        TestApp.publishItem(seller, "Red lamp", "9", "1", "4", "0", Collections.emptyList());
        Activity main = openHome(TestApp.newAccount());
        View page = shown(main).getView();
        AutoCompleteTextView box = type(page, "ket");
        // "ket" matches only the kettle, not the lamp.
        assertEquals(1, box.getAdapter().getCount());
        // Builds the dropdown row from the adapter, since the popup's own rows are not in this
        // view tree.
        View row = box.getAdapter().getView(0, null, (ViewGroup) box.getParent());
        assertEquals("Blue kettle", ((TextView) row.findViewById(R.id.atvSearchItems)).getText().toString());
        // picking it opens the item and keeps the keyword (Robolectric's activity tracks focus apart from the views)
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(box);
        row.performClick();
        TestApp.waitUntil(() -> shown(main) instanceof ItemDiscription);
        // The details screen receives the picked item's id as its argument.
        assertEquals(kettle.getItem_id(), ((ItemDiscription) shown(main)).getArguments().getLong("item_id"));
        // The typed keyword, not the item title, is saved to search history, once.
        assertEquals(Collections.singletonList("ket"), TestApp.data().getSearchHistory());
    }

    @Test
    public void homeSearchSendsEachCategoryOnceAndShowsAgainAfterAPause() throws Exception {
        LoginData seller = TestApp.newAccount();
        TestApp.publishItem(seller, "Blue kettle", "9", "1", "3", "0", Collections.emptyList());
        TestApp.signIn(TestApp.newAccount());
        // Built by hand so the controller is kept for the pause and resume below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        waitFor(main, Homepage.class);
        com.android.wave_market.models.responsedata.dashboarddata.FilterData saved = TestApp.data().getFilterdata();
        // Marks category 3 as chosen in the saved filter, so searches send it.
        saved.getCatagories().stream().filter(c -> c.getId() == 3).findFirst().get().setChecked(true);
        TestApp.data().saveFilterData(saved);
        Homepage home = (Homepage) shown(main);
        // Two searches in a row; the category list must not grow with each one.
        type(home.getView(), "kett");
        type(home.getView(), "kettl");
        // categoryIdList is private, so it is read by reflection.
        Field ids = Homepage.class.getDeclaredField("categoryIdList");
        ids.setAccessible(true);
        assertEquals(Collections.singletonList("3"), ids.get(home));

        // After pausing and resuming, a new search must still open a dropdown with height.
        screen.pause().resume();
        AutoCompleteTextView box = type(home.getView(), "kettle");
        assertTrue(box.getDropDownHeight() != 0);
    }

    static void openCategory(Activity main, String name) {
        child(shown(main).getView().findViewById(R.id.catogorylayout), R.id.catagoryname, name).performClick();
    }

    @Test
    public void categoryListsInStockFirstTogglesGridAndOpensARow() throws Exception {
        LoginData seller = TestApp.newAccount();
        Items gone = TestApp.publishItem(seller, "Sold chair", "3", "1", "4", "0", Collections.emptyList());
        Items sofa = TestApp.publishItem(seller, "Sofa", "80", "1", "4", "0", Collections.emptyList());
        // Category 1, so it stays off the Furniture page.
        TestApp.publishItem(seller, "Pencil", "1", "5", "1", "0", Collections.emptyList());
        buyAll(TestApp.newAccount(), gone, 1);
        Activity main = openHome(TestApp.newAccount());
        homeGrid(main, 3);
        openCategory(main, "Furniture");
        SchoolSupplies page = waitFor(main, SchoolSupplies.class);
        RecyclerView list = page.getView().findViewById(R.id.schoolSupplyList);
        // The Furniture page lists both category 4 listings, sold out or not.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TestApp.settle(100);
        assertEquals("Furniture", ((TextView) page.getView().findViewById(R.id.pagename)).getText().toString());
        // The in-stock sofa comes first, ahead of the sold-out chair published before it.
        assertEquals("Sofa", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.supplyitemname)).getText().toString());
        assertEquals("Sold chair", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.supplyitemname)).getText().toString());

        // On this page the top button switches the list to a grid.
        page.getView().findViewById(R.id.ccFiltersTopBt).performClick();
        TestApp.settle(100);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // Tapping the first cell of the grid opens the sofa's details.
        list.getLayoutManager().findViewByPosition(0).performClick();
        ItemDiscription details = waitFor(main, ItemDiscription.class);
        assertEquals(sofa.getItem_id(), details.getArguments().getLong("item_id"));
    }

    @Test
    public void emptyCategoryShowsNoItems() throws Exception {
        TestApp.publishItem(TestApp.newAccount(), "Sofa", "80", "1", "4", "0", Collections.emptyList());
        Activity main = openHome(TestApp.newAccount());
        homeGrid(main, 1);
        // No listing is in Clothing, so the page shows its no-items label.
        openCategory(main, "Clothing");
        SchoolSupplies page = waitFor(main, SchoolSupplies.class);
        TestApp.waitUntil(() -> page.getView().findViewById(R.id.atvNoItems).getVisibility() == View.VISIBLE);
    }

    static FilterFragment openFilter(Activity main) {
        shown(main).getView().findViewById(R.id.ccFiltersTopBt).performClick();
        FilterFragment filter = waitFor(main, FilterFragment.class);
        ViewGroup rows = filter.getView().findViewById(R.id.llFilterCatagories);
        // Waits longer than the filter screen's load, then for all five category rows.
        TestApp.settle(1500);
        TestApp.waitUntil(() -> rows.getChildCount() == 5);
        return filter;
    }

    /**
     * Ticks the check icon in the category row whose name matches exactly.
     */
    static void check(FilterFragment filter, String category) {
        child(filter.getView().findViewById(R.id.llFilterCatagories), R.id.atvCatagorytype, category)
                .findViewById(R.id.aivFiltercatagoryCheck).performClick();
    }

    @Test
    public void filterByCategoryShowsJustThoseItemsOnHome() throws Exception {
        LoginData seller = TestApp.newAccount();
        TestApp.publishItem(seller, "Sofa", "80", "1", "4", "0", Collections.emptyList());
        TestApp.publishItem(seller, "Pencil", "1", "5", "1", "0", Collections.emptyList());
        Activity main = openHome(TestApp.newAccount());
        homeGrid(main, 2);
        FilterFragment filter = openFilter(main);
        check(filter, "Furniture");
        // Done returns to Home and applies the filter to the feed.
        filter.getView().findViewById(R.id.abtDoneBt).performClick();
        waitFor(main, Homepage.class);
        RecyclerView grid = homeGrid(main, 1);
        assertEquals("Sofa", ((TextView) grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemname)).getText().toString());
        assertTrue(TestApp.data().getFilterdata().getFilterApplied());
        // The saved filter records that a filter is applied and that Furniture, id 4, is ticked.
        assertTrue(TestApp.data().getFilterdata().getCatagories().stream().anyMatch(c -> c.getId() == 4 && c.isChecked()));
    }

    @Test
    public void filterResetClearsAndNoMatchSaysSo() throws Exception {
        TestApp.publishItem(TestApp.newAccount(), "Sofa", "80", "1", "4", "0", Collections.emptyList());
        Activity main = openHome(TestApp.newAccount());
        homeGrid(main, 1);
        FilterFragment filter = openFilter(main);
        check(filter, "Books");
        // Price is switched on as well, so the reset must clear more than categories.
        filter.getView().findViewById(R.id.aivPriceCheck).performClick();
        // The top-bar end text resets every choice made so far.
        filter.getView().findViewById(R.id.end_bar_text).performClick();
        // Only Clothing is ticked after the reset, and nothing is listed in it.
        check(filter, "Clothing");
        filter.getView().findViewById(R.id.abtDoneBt).performClick();
        // With no matches a dialog says so, and the filter screen stays open.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.nosuchItems).equals(dialogText()));
        assertTrue(shown(main) instanceof FilterFragment);
        // Only category 5 stays ticked, so the reset cleared Books.
        assertTrue(TestApp.data().getFilterdata().getCatagories().stream().allMatch(c -> c.isChecked() == (c.getId() == 5)));
        assertFalse(TestApp.data().getFilterdata().getPriceCheked());
    }

    static ItemDiscription openDetails(Activity main, int position) {
        RecyclerView grid = shown(main).getView().findViewById(R.id.itemlist);
        // Waits until the adapter holds the asked position before tapping it.
        TestApp.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > position);
        TestApp.settle(100);
        grid.getLayoutManager().findViewByPosition(position).performClick();
        ItemDiscription details = waitFor(main, ItemDiscription.class);
        // The hidden progress bar marks that the item's data has loaded.
        TestApp.waitUntil(() -> details.getView().findViewById(R.id.ccProgressBar).getVisibility() == View.GONE);
        TestApp.settle(100);
        return details;
    }

    @Test
    public void itemDetailsShowTheItemItsImagesSlotsAndPoster() throws Exception {
        LoginData seller = TestApp.newAccount();
        // Two time slots, plus two image names after them.
        TestApp.publishItem(seller, "Old lamp", "12.5", "2", "4", "0", Arrays.asList("Mon @Hall", "Tue @Gym"), "a", "b");
        Activity main = openHome(TestApp.newAccount());
        homeGrid(main, 1);
        ItemDiscription details = openDetails(main, 0);
        View v = details.getView();
        assertEquals("$12.50", ((TextView) v.findViewById(R.id.itemPrice)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.atvTitle)).getText().toString().contains("old lamp"));
        assertEquals("About Old lamp", ((TextView) v.findViewById(R.id.atvDiscriptionText)).getText().toString());
        // Two images give two pages and two dots.
        assertEquals(2, ((ViewPager) v.findViewById(R.id.vpDiscripImages)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.pager_dots)).getChildCount());
        ViewGroup slots = v.findViewById(R.id.llAvailabeTime);
        assertEquals(Arrays.asList("Mon @Hall", "Tue @Gym"), texts(slots, R.id.atvAvailabeTimeTxt));
        RadioButton second = slots.getChildAt(1).findViewById(R.id.rbTimeCheck);
        // The slot buttons act as one group: checking the second clears the first.
        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(((RadioButton) slots.getChildAt(0).findViewById(R.id.rbTimeCheck)).isChecked());
        assertEquals(View.VISIBLE, v.findViewById(R.id.abtAddToCart).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.abtBuyNow).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.abtUpdateCart).getVisibility());
        // Adding to the cart stores the chosen slot with the item.
        v.findViewById(R.id.abtAddToCart).performClick();
        assertEquals("1", ((TextView) v.findViewById(R.id.atvCartItemNumber)).getText().toString());
        assertEquals("Tue @Gym", TestApp.data().getMyCartData().get(0).getAvailability());

        ViewPager pager = v.findViewById(R.id.vpDiscripImages);
        // Tapping an image opens the full view at that image's index.
        pager.getChildAt(0).performClick();
        FullImage full = waitFor(main, FullImage.class);
        assertEquals(0, full.getArguments().getInt("position"));
        // Back returns to the same details screen.
        main.onBackPressed();
        details = waitFor(main, ItemDiscription.class);
        TestApp.settle(300);
        TextView poster = details.getView().findViewById(R.id.atvPostedBy);
        // The poster line carries spans, and tapping it opens the seller's profile.
        assertTrue(((Spanned) poster.getText()).getSpans(0, poster.length(), Object.class).length > 0);
        poster.performClick();
        Other_Profile profile = waitFor(main, Other_Profile.class);
        // The profile is opened with the seller's id as authorId.
        assertEquals(seller.getUser().getId(), profile.getArguments().getString("authorId"));
    }

    @Test
    public void itemDetailsButtonsForWantedAndSoldOut() throws Exception {
        LoginData seller = TestApp.newAccount();
        Items gone = TestApp.publishItem(seller, "Sold chair", "3", "1", "4", "0", Collections.emptyList());
        // Published with "1" as the fifth argument; its details show "Contact me" instead of the
        // cart buttons.
        TestApp.publishItem(seller, "Need a bike", "20", "1", "4", "1", Collections.emptyList());
        LoginData buyer = TestApp.newAccount();
        buyAll(buyer, gone, 1);
        Activity main = openHome(buyer);
        homeGrid(main, 2);
        // In-stock listings come first, so position 0 is the bike post and position 1 the sold-out
        // chair.
        View v = openDetails(main, 0).getView();
        assertEquals("Contact me", ((TextView) v.findViewById(R.id.abtUpdateCart)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.abtAddToCart).getVisibility());
        main.onBackPressed();
        waitFor(main, Homepage.class);
        v = openDetails(main, 1).getView();
        // Sold out shows the out-of-stock label and hides both buttons.
        assertEquals(View.VISIBLE, v.findViewById(R.id.atvOutOfStock).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.abtUpdateCart).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.abtAddToCart).getVisibility());
    }

    @Test
    public void itemNoLongerAvailableSaysSoAndItsEmptyPageTakesTaps() throws Exception {
        Activity main = openHome(TestApp.newAccount());
        ItemDiscription details = new ItemDiscription();
        android.os.Bundle args = new android.os.Bundle();
        // No listing has this id, so loading it fails.
        args.putLong("item_id", 999999);
        details.setArguments(args);
        ((HomeBase) shown(main).getParentFragment()).replaceFragment(details, 0, 0, 0, 0);
        TestApp.waitUntil(() -> details.getView() != null && ShadowDialog.getLatestDialog() != null
                && "This item is no longer available.".equals(dialogText()));
        // Taps on the empty page must neither navigate nor add to the cart.
        details.getView().findViewById(R.id.atvPostedBy).performClick();
        details.getView().findViewById(R.id.atvCategoryTitle).performClick();
        details.getView().findViewById(R.id.abtAddToCart).performClick();
        TestApp.settle(100);
        assertTrue(shown(main) == details);
        assertTrue(TestApp.data().getMyCartData() == null || TestApp.data().getMyCartData().isEmpty());
    }

    @Test
    public void deleteOwnListingUnpublishesAndGoesBack() throws Exception {
        LoginData seller = TestApp.newAccount();
        Items lamp = TestApp.publishItem(seller, "Old lamp", "12.5", "2", "4", "0", Collections.emptyList());
        Activity main = openHome(seller);
        homeGrid(main, 1);
        View v = openDetails(main, 0).getView();
        // On the seller's own listing this button reads "Delete".
        TextView delete = v.findViewById(R.id.abtUpdateCart);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        waitFor(main, Homepage.class);
        // Deleting unpublishes the listing on the backend rather than removing its row.
        assertFalse(held(lamp.getItem_id()).get("published").getAsBoolean());
    }
}
