/*
 * Tests following and unfollowing users, the people search and another user's profile by driving
 * the real fragments under Robolectric. Every test starts from the same base: a fresh backend, a
 * signed-in account, and a second account whose first name starts with "Zed". Accounts, follows
 * and pushes are seeded straight through the REST interface and Firestore rather than through the
 * UI. Tests then open screens through MainActivity's profile tab and read the fragment in the
 * profile container via top(). They check both what is on screen and what the backend or Firestore
 * now holds.
 */
package com.android.wave_market.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.following.Following;
import com.android.wave_market.fragments.profilefragments.following.FollowingSearch;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.models.responsedata.profiledata.ProfileResponce;
import com.android.wave_market.networks.RestClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Follows, FollowingSearch, another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    /**
     * REST client used only for seeding and checking backend state, never by the screens under
     * test.
     */
    private final ApiInterface api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
    /**
     * Set up anew before each test: me is the signed-in user and other is the user being followed,
     * searched for or opened.
     */
    private LoginData me, other;
    /**
     * Assigned by openProfile; top() and animate() use it, so they need a screen to have been
     * opened first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Starts the test backend before any account is made, because named() sends requests to
        // it.
        TestApp.backend();
        me = named("Ada", "Lovelace");
        // The nanoTime remainder adds up to five digits, so the name changes from run to run while
        // the first three letters stay "Zed" for the search tests to match.
        other = named("Zed" + System.nanoTime() % 100000, "Quill");
        // Signs in before any screen is launched, so MainActivity opens as this user.
        TestApp.signIn(me);
    }

    @After
    public void tearDown() {
        // Shuts down whatever TestApp opened for this test, so the next test does not inherit it.
        TestApp.endTest();
    }

    // ---------------------------------------------------------------- follows and FollowingSearch
    @Test
    public void unfollowFromMyFollowingTabRemovesTheRowAndCount() throws Exception {
        // Seeded through the API, so the profile shows one following on its first load.
        follow(me, other);
        Profile profile = openProfile();
        assertEquals("1 Following", text(profile.getView(), R.id.atvFollowing));
        // The Profile's child container holds the Following list, and its RecyclerView fills
        // asynchronously, hence the wait before reading rows.
        RecyclerView list = listOf(profile.getChildFragmentManager().findFragmentById(R.id.flContainer));
        TestApp.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(fullName(other), text(list.getChildAt(0), R.id.atvFollowingName));
        // The row's button is the unfollow action in this tab; the row and the header count must
        // both drop.
        list.getChildAt(0).findViewById(R.id.atvFollowBt).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("0 Following", text(profile.getView(), R.id.atvFollowing));
        // Checks the backend count as well as the screen, so a UI-only removal would fail here.
        assertEquals("0", profileOf(me).getFollowings_count());
    }

    @Test
    public void followBackFromFollowersSendsPushAndFirestoreNotification() throws Exception {
        // other follows me, so me appears in other's followers and other in my followers list with
        // a FOLLOW button.
        follow(other, me);
        // Without a registered device for other there is no token for the app to address a push
        // to.
        device(other, "token-of-" + other.getUser().getId());
        openProfile().getView().findViewById(R.id.atvFollower).performClick();
        TestApp.settle(300);
        Following followers = (Following) top();
        assertEquals(main.getString(R.string.follower), text(followers.getView(), R.id.pagename));
        RecyclerView list = listOf(followers);
        TestApp.waitUntil(() -> list.getChildCount() == 1);
        TextView button = list.getChildAt(0).findViewById(R.id.atvFollowBt);
        assertEquals("FOLLOW", button.getText().toString());
        button.performClick();
        // Re-reads the row each poll, since a rebind may replace the TextView the click came from.
        TestApp.waitUntil(() -> "FOLLOWING".equals(((TextView) list.getChildAt(0).findViewById(R.id.atvFollowBt)).getText().toString()));
        assertEquals("1", profileOf(me).getFollowings_count());
        // The push arrives after the follow call, so the test polls the backend's recorded pushes
        // instead of reading them once.
        TestApp.waitUntil(() -> pushTo("token-of-" + other.getUser().getId()) != null);
        JsonObject data = pushTo("token-of-" + other.getUser().getId()).getAsJsonObject("data");
        assertEquals("follow", data.get("typeNotification").getAsString());
        assertEquals("Ada Lovelace has started following you", data.get("message").getAsString());
        // Exactly one Firestore follow message must exist in the chat between the two users.
        TestApp.waitUntil(() -> followNotifications().size() == 1);
    }

    @Test
    public void followingSearchListsFiltersAndListsEachUserOnceAfterAProfile() throws Exception {
        // A third user that does not match "zed", so the filter has something to remove.
        named("Bob", "Brown");
        FollowingSearch search = openFollowingSearch();
        RecyclerView list = search.getView().findViewById(R.id.rvUserList);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // The unfiltered count, kept to compare with once the search drops below three letters.
        int all = list.getAdapter().getItemCount();
        ((TextView) search.getView().findViewById(R.id.atvSearch)).setText(other.getUser().getFirstName().substring(0, 3).toLowerCase());
        // Waits longer than the search debounce so the filtered answer has arrived.
        TestApp.settle(1300);
        assertTrue(names(list).contains(fullName(other)));
        // Every name left must start with the typed prefix, not just contain it.
        for (String n : names(list)) assertTrue(n, n.toLowerCase().startsWith("zed"));
        // Opens the profile of the matching row by its adapter position among the names on screen.
        list.findViewHolderForAdapterPosition(names(list).indexOf(fullName(other))).itemView.performClick();
        TestApp.settle(300);
        Other_Profile profileOfOther = (Other_Profile) top();
        TestApp.waitUntil(() -> fullName(other).equals(text(profileOfOther.getView(), R.id.atvUserName)));
        // The top-bar icon on the other user's profile returns to the search screen, which reloads
        // once its enter animation ends.
        profileOfOther.getView().findViewById(R.id.menu_icon).performClick();
        animate();
        RecyclerView again = ((FollowingSearch) top()).getView().findViewById(R.id.rvUserList);
        TestApp.settle(1300); // the kept search text filters again
        List<String> shown = names(again);
        // After coming back, other must appear exactly once, not once per load.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, fullName(other)));
        // No name may appear twice anywhere in the list.
        assertEquals(shown.size(), new java.util.HashSet<>(shown).size());
        ((TextView) ((FollowingSearch) top()).getView().findViewById(R.id.atvSearch)).setText("z"); // under three letters
        TestApp.settle(1300);
        // Under three letters the search falls back to the full list counted before any filtering.
        assertEquals(all, again.getAdapter().getItemCount());
    }

    @Test
    public void followFromFollowingSearchStaysShownWhenTheSearchChanges() throws Exception {
        FollowingSearch search = openFollowingSearch();
        RecyclerView list = search.getView().findViewById(R.id.rvUserList);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        TextView field = search.getView().findViewById(R.id.atvSearch);
        // The full first name matches only other, so the single row is theirs.
        field.setText(other.getUser().getFirstName().toLowerCase());
        TestApp.settle(1300);
        assertEquals(Collections.singletonList(fullName(other)), names(list));
        list.getChildAt(0).findViewById(R.id.atvFollowBt).performClick();
        TestApp.waitUntil(() -> "FOLLOWING".equals(text(list.getChildAt(0), R.id.atvFollowBt)));
        // Widens the search to the three-letter prefix; other's row must keep the FOLLOWING state
        // set by the earlier tap.
        field.setText(other.getUser().getFirstName().substring(0, 3).toLowerCase());
        TestApp.settle(1300);
        assertEquals("FOLLOWING", text(list.getChildAt(names(list).indexOf(fullName(other))), R.id.atvFollowBt));
    }

    // ---------------------------------------------------------------- another user's profile
    @Test
    public void otherProfileFollowsAndShowsThatUsersListsAlsoAfterReload() throws Exception {
        // Followed by other, so other's Following tab shows a single known name.
        LoginData third = named("Cy", "Dee");
        follow(me, other);
        follow(other, third);
        device(other, "token-of-" + other.getUser().getId());
        // Gives other a listing, so the My Posts tab has one item to show later.
        TestApp.publishItem(other, "Lamp", "9.00", "1", "4", "0", Collections.emptyList());
        Profile profile = openProfile();
        RecyclerView mine = listOf(profile.getChildFragmentManager().findFragmentById(R.id.flContainer));
        TestApp.waitUntil(() -> mine.getChildCount() == 1);
        // The only row in my Following tab is other; tapping it opens their profile.
        mine.getChildAt(0).performClick();
        TestApp.settle(300);
        Other_Profile op = (Other_Profile) top();
        View v = op.getView();
        // Waits for the loaded counts before reading the rest of the header.
        TestApp.waitUntil(() -> "1 Followers".equals(text(v, R.id.atvFollower)));
        assertEquals(fullName(other), text(v, R.id.atvUserName));
        assertEquals("1 Following", text(v, R.id.atvFollowing));
        assertEquals("FOLLOWING", text(v, R.id.atvFollowBt));
        TestApp.waitUntil(() -> namesIn(op).equals(Collections.singletonList("Cy Dee")));

        // The backend refuses this token, so the tap's unfollow request fails.
        TestApp.data().saveToken("expired-session"); // a refused unfollow leaves the next tap an unfollow
        v.findViewById(R.id.atvFollowBt).performClick();
        // Lets the failed request finish before checking that the button did not change.
        TestApp.quiet();
        assertEquals("FOLLOWING", text(v, R.id.atvFollowBt));
        // Restores the real session so the next tap goes through.
        TestApp.data().saveToken(me.getToken());
        v.findViewById(R.id.atvFollowBt).performClick();
        TestApp.waitUntil(() -> "FOLLOW".equals(text(v, R.id.atvFollowBt)));
        assertEquals("0 Followers", text(v, R.id.atvFollower));
        // The backend count must follow each tap, not just the label.
        assertEquals("0", profileOf(other).getFollowers_count());
        v.findViewById(R.id.atvFollowBt).performClick();
        TestApp.waitUntil(() -> "FOLLOWING".equals(text(v, R.id.atvFollowBt)));
        assertEquals("1 Followers", text(v, R.id.atvFollower));
        assertEquals("1", profileOf(other).getFollowers_count());
        // Following again sends a push to other's registered device.
        TestApp.waitUntil(() -> pushTo("token-of-" + other.getUser().getId()) != null);

        // Other's followers are now just me, as the unfollow and refollow left it.
        v.findViewById(R.id.atvFollowerTab).performClick();
        TestApp.waitUntil(() -> namesIn(op).equals(Collections.singletonList("Ada Lovelace")));
        v.findViewById(R.id.atvMyPostsTab).performClick();
        TestApp.settle(300);
        MyPosts posts = (MyPosts) op.getChildFragmentManager().findFragmentById(R.id.flContainer);
        RecyclerView items = posts.getView().findViewById(R.id.rvItems);
        TestApp.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1);
        // Reloads the profile data directly; the selected tab and its fragment must survive the
        // reload.
        op.profieData(); // as MainActivity does when the tab is shown again
        // Waits for the reload's progress bar to hide before checking the tab state.
        TestApp.waitUntil(() -> !v.findViewById(R.id.ccProgressBar).isShown());
        TestApp.settle(300);
        assertTrue(v.findViewById(R.id.atvMyPostsTab).isSelected());
        assertTrue(op.getChildFragmentManager().findFragmentById(R.id.flContainer) instanceof MyPosts);
    }

    @Test
    public void otherUsersFollowersKeepTheirButtonsWhenTheListScrolls() throws Exception {
        follow(me, other);
        // Eight more followers make nine rows, more than fit once the list is shrunk to two rows.
        for (int i = 0; i < 8; i++) follow(named("Fan" + i, "Fan"), other);
        Profile profile = openProfile();
        RecyclerView mine = listOf(profile.getChildFragmentManager().findFragmentById(R.id.flContainer));
        TestApp.waitUntil(() -> mine.getChildCount() == 1);
        mine.getChildAt(0).performClick();
        TestApp.settle(300);
        Other_Profile op = (Other_Profile) top();
        op.getView().findViewById(R.id.atvFollowerTab).performClick();
        TestApp.waitUntil(() -> namesIn(op).size() > 0 && listOf(op.getChildFragmentManager().findFragmentById(R.id.flContainer)).getAdapter().getItemCount() == 9);
        RecyclerView list = listOf(op.getChildFragmentManager().findFragmentById(R.id.flContainer));
        // One row's height, used both to size the list and as the scroll step.
        int h = list.getChildAt(0).getHeight();
        // Forces the list to two rows high so scrolling recycles row views and rebinding can be
        // observed.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * h, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 2 * h);
        // Ten one-row scrolls down and ten back up, checking every attached row after each step.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, step < 10 ? h : -h);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean isMe = fullName(me).equals(text(row, R.id.atvFollowingName));
                // Only my own row hides the follow button; any other row must show it after each
                // rebind.
                assertEquals(isMe ? View.GONE : View.VISIBLE, row.findViewById(R.id.atvFollowBt).getVisibility());
            }
        }
    }

    // ---------------------------------------------------------------- helpers
    private Profile openProfile() {
        main = (MainActivity) TestApp.launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Tab index 3 opens the profile screen inside ProfileBase.
        tabs.getTabAt(3).view.performClick();
        // The membership name fills in only once profile data has loaded, so it marks a ready
        // screen.
        TestApp.waitUntil(() -> top() instanceof Profile && !text(top().getView(), R.id.atvMebershipName).isEmpty());
        TestApp.quiet(); // the tab loads the profile twice: let the second answer in too
        return (Profile) top();
    }

    /** Profile, Following, then + in its top bar: the people search. */
    private FollowingSearch openFollowingSearch() {
        // Opens the Following list; its top-bar end icon opens the search.
        openProfile().getView().findViewById(R.id.atvFollowing).performClick();
        TestApp.settle(500);
        top().getView().findViewById(R.id.bar_end_icon).performClick();
        // The search screen loads only after its enter animation ends, so frames must be drawn
        // first.
        animate();
        return (FollowingSearch) top();
    }

    /** Draws frames while the screen's enter animation runs (the search loads when it ends). */
    private void animate() {
        // One offscreen bitmap is reused for every frame.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(411, 891, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            // Each pass settles 100 ms and then renders the decor view, so ten passes cover about
            // a second.
            TestApp.settle(100);
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(bitmap));
        }
    }

    /**
     * Returns the fragment in ProfileBase's profile container, or null while no ProfileBase is
     * attached.
     */
    private Fragment top() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileBase) return f.getChildFragmentManager().findFragmentById(R.id.profilecontainer);
        }
        return null;
    }

    /**
     * Works for any screen whose layout holds the following list view.
     */
    private static RecyclerView listOf(Fragment following) {
        return following.getView().findViewById(R.id.rvFollowingList);
    }

    private static List<String> namesIn(Other_Profile op) {
        Fragment tab = op.getChildFragmentManager().findFragmentById(R.id.flContainer);
        // Returns an empty list while another tab is shown or its view is not yet created, so
        // polling it never throws.
        if (!(tab instanceof Following) || tab.getView() == null) return Collections.emptyList();
        return names(listOf(tab));
    }

    /**
     * Reads only rows currently attached to the RecyclerView, not the adapter's full data.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.atvFollowingName));
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String fullName(LoginData login) {
        return login.getUser().getFirstName() + " " + login.getUser().getLastName();
    }

    /**
     * Makes a new account and sets its names on the backend, then copies them into the local
     * LoginData so fullName() matches without refetching.
     */
    private LoginData named(String first, String last) throws Exception {
        LoginData login = TestApp.newAccount();
        HashMap<String, String> map = new HashMap<>();
        map.put("first_name", first);
        map.put("last_name", last);
        map.put("phone", "5550000");
        api.updateProfile(login.getToken(), map).execute();
        login.getUser().setFirstName(first);
        login.getUser().setLastName(last);
        return login;
    }

    private void follow(LoginData who, LoginData whom) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("follower_id", whom.getUser().getId());
        // who becomes a follower of whom; a status other than "200" fails the test at seeding
        // time.
        assertEquals("200", api.insertFollower(who.getToken(), map).execute().body().getStatusCode());
    }

    private ProfileResponce profileOf(LoginData login) throws Exception {
        return api.profileData(login.getToken(), login.getUser().getId()).execute().body().toResponseModel(ProfileResponce.class);
    }

    /** The user's device registered for pushes, as DataManager.getFirebaseTokens writes it at login. */
    private static void device(LoginData login, String fcmToken) {
        Token token = new Token();
        token.setFcmToken(fcmToken);
        token.setStatus(1);
        token.setCreatedAt(System.currentTimeMillis());
        FcmToken doc = new FcmToken();
        doc.setFcmTokens(new ArrayList<>(Collections.singletonList(token)));
        doc.setUserName(fullName(login));
        doc.setProfileUrl("");
        // Overwrites the whole user document with a single active token.
        FirebaseFirestore.getInstance().collection("Users").document(login.getUser().getId()).set(doc);
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().collection("Users").document(login.getUser().getId()).get();
        // Waits until the document can be read back, so the app finds the token when it sends a
        // push.
        TestApp.waitUntil(() -> t.isComplete() && t.getResult().exists());
    }

    /**
     * Returns the first recorded push addressed to the token, or null if there is none yet.
     */
    private static JsonObject pushTo(String fcmToken) {
        for (JsonObject p : backend.BackendServer.pushes()) {
            if (p.has("to") && fcmToken.equals(p.get("to").getAsString())) return p;
        }
        return null;
    }

    private List<Map<String, Object>> followNotifications() {
        // The chat document id puts the smaller user id first, so it is the same whichever user
        // starts the chat; for ids 12 and 5 it is "5_12_1".
        long a = Long.parseLong(me.getUser().getId()), b = Long.parseLong(other.getUser().getId());
        String chat = Math.min(a, b) + "_" + Math.max(a, b) + "_1";
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection("Chat").document(chat).collection("messages").get();
        TestApp.waitUntil(t::isComplete);
        List<Map<String, Object>> out = new ArrayList<>();
        for (DocumentSnapshot d : t.getResult()) {
            Object f = d.getData().get("followNotification");
            // Keeps only messages whose follow map names other under the following key.
            if (f instanceof Map && other.getUser().getId().equals(((Map<?, ?>) f).get(com.android.wave_market.utils.Constants.followNotificationMAp_following))) out.add(d.getData());
        }
        return out;
    }
}
