package com.android.wave_market.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.notificationfragments.MessageAndNotifications;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.Search;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.FilterData;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The main shell with its four tabs and the filter-data refresh, and log out from the Profile tab. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private LoginData account;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        account = TestApp.newAccount();
        TestApp.signIn(account);
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /** The screen a tab base shows at the top of its own container. */
    private static Fragment rootOf(MainActivity main, Class<? extends Fragment> base) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (base.isInstance(f)) {
                List<Fragment> children = f.getChildFragmentManager().getFragments();
                return children.isEmpty() ? null : children.get(0);
            }
        }
        return null;
    }

    private static void tapTab(MainActivity main, int position) {
        TabLayout.Tab tab = ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position);
        ((View) tab.getCustomView().getParent()).performClick();
        TestApp.settle(200);
    }

    private static List<String> names(FilterData data) {
        List<String> names = new ArrayList<>();
        for (Catagories c : data.getCatagories()) names.add(c.getName());
        return names;
    }

    @Test
    public void fourTabsOpenTheirRootScreens() {
        MainActivity main = (MainActivity) TestApp.launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < 4; i++) tabNames.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabname)).getText().toString());
        assertEquals(Arrays.asList("Home", "Search", "Messages", "Profile"), tabNames);
        assertNotNull(tabs.getTabAt(2).getCustomView().findViewById(R.id.aivNotiBadge));

        Object[][] expected = {
                {HomeBase.class, Homepage.class}, {SearchBase.class, Search.class},
                {MsgAndNotificationBase.class, MessageAndNotifications.class}, {ProfileBase.class, Profile.class}};
        for (int i = 3; i >= 0; i--) {
            tapTab(main, i);
            assertEquals(i, main.viewPager.getCurrentItem());
            Fragment root = rootOf(main, (Class<? extends Fragment>) expected[i][0]);
            assertTrue("tab " + i + " shows " + root, ((Class<?>) expected[i][1]).isInstance(root));
            assertTrue(root.isAdded() && root.getView() != null && root.getView().isShown());
        }
        assertEquals(main.getString(R.string.profile), ((TextView) rootOf(main, ProfileBase.class).getView().findViewById(R.id.pagename)).getText().toString());
    }

    @Test
    public void recreatedShellKeepsTheTabsRestoredScreens() {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        tapTab(shell.get(), 3);
        shell.recreate(); // a rotation
        TestApp.settle(200);
        int bases = 0;
        for (Fragment f : shell.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeBase || f instanceof SearchBase || f instanceof MsgAndNotificationBase || f instanceof ProfileBase) {
                bases++;
                assertEquals(f.getClass().getSimpleName(), 1, f.getChildFragmentManager().getBackStackEntryCount());
            }
        }
        assertEquals(4, bases);
        assertTrue(rootOf(shell.get(), ProfileBase.class) instanceof Profile);
    }

    @Test
    public void filterDataRefreshSavesCategoriesAdminFirst() {
        TestApp.launch();
        TestApp.waitUntil(() -> TestApp.data().getFilterdata() != null);
        List<String> served = names(TestApp.data().getFilterdata());
        assertEquals(Arrays.asList("School Supplies", "Books", "Electronics", "Furniture", "Clothing"), served);

        // A later start merges the saved choices: a checked category stays checked, admin categories come first.
        FilterData saved = TestApp.data().getFilterdata();
        Collections.reverse(saved.getCatagories());
        saved.getCatagories().get(0).setChecked(true); // "Clothing"
        TestApp.data().saveFilterData(saved);
        TestApp.launch();
        TestApp.waitUntil(() -> names(TestApp.data().getFilterdata()).equals(served));
        for (Catagories c : TestApp.data().getFilterdata().getCatagories()) {
            assertEquals(c.getName(), c.getName().equals("Clothing"), c.isChecked());
        }

        // Saved choices without a category list (a price filter only) take the served categories.
        FilterData priceOnly = new FilterData();
        priceOnly.setPriceCheked(true);
        TestApp.data().saveFilterData(priceOnly);
        TestApp.launch();
        TestApp.quiet();
        assertEquals(served, names(TestApp.data().getFilterdata()));
        assertTrue(TestApp.data().getFilterdata().getPriceCheked());
    }

    @Test
    public void logOutFromProfileClearsDataAndThisDevicesToken() {
        String id = account.getUser().getId();
        String myToken = FirebaseInstanceId.getInstance().getToken();
        TestApp.data().getFirebaseTokens(id, account.getUser().getFirstName(), account.getUser().getLastName(), account.getUser().getImage());
        TestApp.waitUntil(() -> tokens(id).contains(myToken));

        MainActivity main = (MainActivity) TestApp.launch();
        tapTab(main, 3);
        rootOf(main, ProfileBase.class).getView().findViewById(R.id.menu_icon).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.logoutmsg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atvTextMessage)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.abtYes).performClick();

        assertTrue(main.isFinishing());
        assertNull(TestApp.data().getuserdata());
        assertFalse(Boolean.TRUE.equals(TestApp.data().getLoggedInMode()));
        TestApp.waitUntil(() -> !tokens(id).contains(myToken));
        Activity splash = TestApp.next(main);
        assertTrue(splash instanceof SplashActivity);
        TestApp.settle(2100);
        assertTrue(TestApp.next(splash) instanceof LoginActivity);
        assertTrue(TestApp.launch() instanceof LoginActivity);
    }

    private static List<String> tokens(String id) {
        FcmToken doc = FirebaseFirestore.getInstance().collection("Users").document(id).get().getResult().toObject(FcmToken.class);
        List<String> tokens = new ArrayList<>();
        if (doc != null && doc.getFcmTokens() != null) for (Token t : doc.getFcmTokens()) tokens.add(t.getFcmToken());
        return tokens;
    }
}
