/*
 * Exercises the Search tab against the local backend, resetting the backend's data before each
 * test. The static helpers find the screen in SearchBase's child container and wait until a given
 * fragment type is there with its view. Tests use them to move from the search box or chips to
 * result and item pages. Search history and the explore toggle are set through TestApp.data()
 * before launch and checked there afterwards.
 */
package com.android.wave_market.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.homefragments.SchoolSupplies;
import com.android.wave_market.fragments.searchfragments.Search;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** The Search tab: search as you type, the history chips and the explore chips. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() {
        TestApp.backend();
        // Resetting keeps items published by earlier tests from changing result counts such as the
        // single match below.
        backend.BackendServer.reset();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    static Fragment shown(Activity main) {
        // get() throws if no SearchBase is among the activity's fragments, so this is only called
        // after launch.
        SearchBase base = (SearchBase) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchBase).findFirst().get();
        return base.getChildFragmentManager().findFragmentById(R.id.searchcontainer);
    }

    static <T extends Fragment> T waitFor(Activity main, Class<T> type) {
        // Waits for both the type and a created view, since callers read getView right after.
        TestApp.waitUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return type.cast(shown(main));
    }

    /** Signs in, launches and taps the Search tab. */
    static Search openSearchTab(LoginData user) {
        TestApp.signIn(user);
        Activity main = TestApp.launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        Search search = waitFor(main, Search.class);
        TestApp.settle(300);
        return search;
    }

    static SchoolSupplies results(Activity main, int count) {
        SchoolSupplies page = waitFor(main, SchoolSupplies.class);
        RecyclerView list = page.getView().findViewById(R.id.schoolSupplyList);
        // The result count must match exactly, such as 1 when one published item matches.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return page;
    }

    @Test
    public void searchTabSearchAsYouTypeListsTheMatches() throws Exception {
        Items kettle = TestApp.publishItem(TestApp.newAccount(), "Blue kettle", "9", "1", "3", "0", Collections.emptyList());
        Search search = openSearchTab(TestApp.newAccount());
        Activity main = search.getActivity();
        AutoCompleteTextView box = search.getView().findViewById(R.id.aetSearch);
        box.requestFocus();
        box.setText("kett");
        // The long settle gives the search-as-you-type request time to run before the popup is
        // checked.
        TestApp.settle(1300);
        TestApp.waitUntil(() -> box.isPopupShowing() && box.getAdapter() != null);
        View row = box.getAdapter().getView(0, null, (ViewGroup) box.getParent());
        assertEquals("Blue kettle", ((TextView) row.findViewById(R.id.atvSearchItems)).getText().toString());
        assertEquals(1, box.getAdapter().getCount());
        assertEquals(kettle.getName(), box.getAdapter().getItem(0));
        String token = TestApp.data().getToken();
        // The session token must not appear in any log message written during the search.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> l.msg != null && l.msg.contains(token)));
        // picking it opens the item and keeps the keyword, also when no view holds focus
        // (Robolectric's activity tracks focus apart from the views)
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(null);
        row.performClick();
        TestApp.waitUntil(() -> shown(main) instanceof ItemDiscription);
        // The typed keyword, not the item name, is saved as the only history entry.
        assertEquals(Collections.singletonList("kett"), TestApp.data().getSearchHistory());
    }

    @Test
    public void historyChipsNewestFirstOpenResultsAndDeleteAsks() throws Exception {
        TestApp.publishItem(TestApp.newAccount(), "Blue kettle", "9", "1", "3", "0", Collections.emptyList());
        // History is stored as lamp, kettle, and the chips must show it newest first as kettle,
        // lamp.
        TestApp.data().saveSearchKeyword(new java.util.ArrayList<>(Arrays.asList("lamp", "kettle")));
        Search search = openSearchTab(TestApp.newAccount());
        Activity main = search.getActivity();
        ViewGroup chips = search.getView().findViewById(R.id.flHistoryTypes);
        assertEquals(Arrays.asList("kettle", "lamp"), HomeJobsTest.texts(chips, R.id.atvItemText));
        chips.getChildAt(0).findViewById(R.id.atvItemText).performClick();
        SchoolSupplies page = results(main, 1);
        assertEquals("kettle", ((TextView) page.getView().findViewById(R.id.pagename)).getText().toString());
        // Back from the results returns to Search; Yes in the delete dialog must clear the chips,
        // show the empty label and empty the stored history.
        main.onBackPressed();
        search = waitFor(main, Search.class);
        search.getView().findViewById(R.id.aivDeleteBt).performClick();
        assertEquals(main.getString(R.string.checkToDelHistory),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atvTextMessage)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.abtYes).performClick();
        assertEquals(0, ((ViewGroup) search.getView().findViewById(R.id.flHistoryTypes)).getChildCount());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.atvEmptyHistory).getVisibility());
        assertTrue(TestApp.data().getSearchHistory() == null || TestApp.data().getSearchHistory().isEmpty());
    }

    @Test
    public void exploreChipsShowCategoriesAndOpenOne() throws Exception {
        TestApp.publishItem(TestApp.newAccount(), "Sofa", "80", "1", "4", "0", Collections.emptyList());
        TestApp.data().setExploreToggle(true);
        Search search = openSearchTab(TestApp.newAccount());
        Activity main = search.getActivity();
        ViewGroup chips = search.getView().findViewById(R.id.flExploreItems);
        // The five category chips load asynchronously, so their count is polled.
        TestApp.waitUntil(() -> chips.getChildCount() == 5);
        assertEquals(Arrays.asList("School Supplies", "Books", "Electronics", "Furniture", "Clothing"),
                HomeJobsTest.texts(chips, R.id.atvItemText));
        // The first tap hides the chips and stores false; the second tap turns explore back on
        // before chip 3, Furniture, is clicked.
        search.getView().findViewById(R.id.aivExploreToggle).performClick();
        assertEquals(View.GONE, chips.getVisibility());
        assertTrue(!TestApp.data().getExploreToggle());
        search.getView().findViewById(R.id.aivExploreToggle).performClick();
        chips.getChildAt(3).findViewById(R.id.atvItemText).performClick();
        SchoolSupplies page = results(main, 1);
        assertEquals("Furniture", ((TextView) page.getView().findViewById(R.id.pagename)).getText().toString());
    }

    @Test
    public void exploreStoredOffLoadsTheCategoriesWhenSwitchedOn() throws Exception {
        // With explore stored off the chips start hidden; switching on must show them, load the
        // five categories and store true.
        TestApp.data().setExploreToggle(false);
        Search search = openSearchTab(TestApp.newAccount());
        ViewGroup chips = search.getView().findViewById(R.id.flExploreItems);
        assertEquals(View.GONE, chips.getVisibility());
        search.getView().findViewById(R.id.aivExploreToggle).performClick();
        assertEquals(View.VISIBLE, chips.getVisibility());
        TestApp.waitUntil(() -> chips.getChildCount() == 5);
        assertTrue(TestApp.data().getExploreToggle());
    }
}
