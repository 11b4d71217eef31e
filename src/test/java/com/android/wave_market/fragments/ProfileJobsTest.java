/*
 * Drives the profile area of the app under Robolectric against a local backend. Each test creates
 * an account, names it through the API, signs it in and then opens screens by clicking through
 * MainActivity's tab bar and the profile's child fragments. Results are checked in three places:
 * the views on screen, the backend's stored user records, and Firestore documents read back
 * through doc. Follows, orders and points are created directly with Retrofit calls on
 * ApiInterface, not through the UI. The screen helpers build on one another, so EditProfile and
 * ChangePassword are reached by first opening Profile.
 */
package com.android.wave_market.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.profilefragments.ChangePassword;
import com.android.wave_market.fragments.profilefragments.EditProfile;
import com.android.wave_market.fragments.profilefragments.PremiumOffering;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.following.Following;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.fragments.profilefragments.order.MyOrder;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.Constants;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** My profile, edit profile, change password, membership. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Shared Retrofit client for the setup helpers; each call runs synchronously with execute(),
     * so a helper sees the backend's answer before the test goes on.
     */
    private final ApiInterface api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
    /**
     * The signed-in account; setUp replaces it with the login response so the tests use that
     * response's token and user.
     */
    private LoginData me;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        // Order matters: the name is set with the new account's token, then the test logs in again
        // with secret12, the same password the password tests use as the old one, and signs in
        // with that response.
        me = TestApp.newAccount();
        name(me, "Ada", "Lovelace");
        me = login("secret12").toResponseModel(LoginData.class);
        TestApp.signIn(me);
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    // ---------------------------------------------------------------- my profile
    @Test
    public void myProfileShowsCountsPointsMembershipBadgeAndKeepsTheLastTab() throws Exception {
        // Two mutual follows give one Following and one Follower. One completed order of a 20.00
        // desk gives the expected points, shown as 20pts and stored as "20".
        LoginData other = TestApp.newAccount();
        follow(other, me);
        follow(me, other);
        Items desk = TestApp.publishItem(me, "Desk", "20.00", "2", "4", "0", Collections.emptyList());
        String done = order(other, desk);
        complete(me, done);
        order(other, desk); // stays open: the Orders badge shows
        Profile profile = openProfile();
        View v = profile.getView();
        assertEquals("Ada Lovelace", text(v, R.id.atvUserName));
        assertEquals("1 Following", text(v, R.id.atvFollowing));
        assertEquals("1 Followers", text(v, R.id.atvFollower));
        assertEquals("20pts", text(v, R.id.atvPoints));
        assertEquals("Basic", text(v, R.id.atvMebershipName));
        assertEquals(View.VISIBLE, v.findViewById(R.id.aivOrderBadge).getVisibility());
        assertEquals("20", user(me).get("points").getAsString());
        // Following is the tab shown when the profile first opens.
        assertTrue(tab(profile) instanceof Following);

        // Going by the assertions, atvFollowerTab opens MyOrder and atvMyPostsTab opens MyPosts.
        v.findViewById(R.id.atvFollowerTab).performClick();
        TestApp.settle(100);
        assertTrue(tab(profile) instanceof MyOrder);
        v.findViewById(R.id.atvMyPostsTab).performClick();
        TestApp.settle(100);
        assertTrue(tab(profile) instanceof MyPosts);

        // Switching to main tab 0 and back to 3 checks that the profile keeps MyPosts and its
        // selected header rather than resetting to Following.
        selectTab(0);
        selectTab(3);
        TestApp.settle(300);
        assertTrue(tab(profile) instanceof MyPosts);
        assertTrue(v.findViewById(R.id.atvMyPostsTab).isSelected());
    }

    // ---------------------------------------------------------------- edit profile
    @Test
    public void editProfileWithoutPictureSavesNameAndFirestoreFollows() throws Exception {
        // The signed-in user is user1 in the new chat, so the rename must reach the user1.name
        // field.
        String chat = chatWithMeAs("user1");
        EditProfile edit = openEditProfile();
        type(edit, R.id.aetFirstName, "Grace");
        type(edit, R.id.aetLastName, "Hopper");
        type(edit, R.id.aetPhoneNumber, "5551234");
        // The save button here has the id ccAddToCart; saving pops back to Profile, which the wait
        // below relies on.
        edit.getView().findViewById(R.id.ccAddToCart).performClick();
        // The wait also needs the Profile header to show the new full name, not just the screen
        // change.
        TestApp.waitUntil(() -> top() instanceof Profile && "Grace Hopper".equals(text(top().getView(), R.id.atvUserName)));
        JsonObject u = user(me);
        assertEquals("Grace", u.get("firstName").getAsString());
        assertEquals("5551234", u.get("phone").getAsString());
        // The locally stored user must take the new last name as well as the backend record.
        assertEquals("Hopper", TestApp.data().getuserdata().getLastName());
        // Firestore writes land asynchronously, so both the Users document and the chat are
        // polled.
        TestApp.waitUntil(() -> "Grace Hopper".equals(doc("Users/" + me.getUser().getId()).get("userName")));
        TestApp.waitUntil(() -> "Grace Hopper".equals(doc("Chat/" + chat).get("user1.name")));
    }

    @Test
    public void editProfileWithPicturePostsItAndSavesTheNewPicture() throws Exception {
        // Here the user sits in the user2 slot, so the other side of the chat update is checked.
        String chat = chatWithMeAs("user2");
        EditProfile edit = openEditProfile();
        type(edit, R.id.aetFirstName, "Alan");
        Intent pick = pickFromGallery(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery result is delivered through MainActivity's shadow with the URI of the 8x8
        // PNG written by png().
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        edit.getView().findViewById(R.id.ccAddToCart).performClick();
        TestApp.waitUntil(() -> top() instanceof Profile);
        String image = user(me).get("image").getAsString();
        // The uploaded picture must be served by the local backend under /files/; the URL doubles
        // as the failure message.
        assertTrue(image, image.startsWith("http://127.0.0.1:" + backend.BackendServer.PORT + "/files/"));
        assertEquals("Alan", user(me).get("firstName").getAsString());
        assertEquals(image, TestApp.data().getuserdata().getImage());
        TestApp.waitUntil(() -> image.equals(doc("Users/" + me.getUser().getId()).get("profileUrl")));
        TestApp.waitUntil(() -> image.equals(doc("Chat/" + chat).get("user2.profilePic")));
        // The chat name joins the new first name with the unchanged last name.
        assertEquals("Alan Lovelace", doc("Chat/" + chat).get("user2.name"));
    }

    @Test
    public void editProfileWithPictureShowsTheRefusalAndStays() throws Exception {
        EditProfile edit = openEditProfile();
        type(edit, R.id.aetFirstName, "Alan");
        shadowOf(main).receiveResult(pickFromGallery(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        // Replacing the token after the picture is picked makes the save fail with the
        // session-expired message; the screen must stay on EditProfile and the stored first name
        // stays the original.
        TestApp.data().saveToken("expired-session");
        edit.getView().findViewById(R.id.ccAddToCart).performClick();
        TestApp.waitUntil(() -> "Your session has expired. Please log in again.".equals(dialogText()));
        assertTrue(top() instanceof EditProfile);
        assertEquals("Ada", TestApp.data().getuserdata().getFirstName());
    }

    @Test
    public void editProfileEmptyFirstNameAsksForIt() throws Exception {
        EditProfile edit = openEditProfile();
        // An empty first name gets the enterFirstName dialog, and the backend record keeps the
        // original name.
        type(edit, R.id.aetFirstName, "");
        edit.getView().findViewById(R.id.ccAddToCart).performClick();
        TestApp.settle(200);
        assertEquals(main.getString(R.string.enterFirstName), dialogText());
        assertEquals("Ada", user(me).get("firstName").getAsString());
    }

    // ---------------------------------------------------------------- change password
    @Test
    public void changePasswordThenLoginTakesOnlyTheNewOne() throws Exception {
        ChangePassword change = openChangePassword();
        type(change, R.id.aetOldPassword, "secret12");
        type(change, R.id.aetNewPassword, "newpass34");
        type(change, R.id.aetConfirmPassword, "newpass34");
        // abtDoneBt submits the form; after the success dialog, direct logins show the new
        // password gives 200 and the old one 401.
        change.getView().findViewById(R.id.abtDoneBt).performClick();
        TestApp.waitUntil(() -> "Your password has been changed.".equals(dialogText()));
        assertEquals("200", login("newpass34").getStatusCode());
        assertEquals("401", login("secret12").getStatusCode());
    }

    @Test
    public void changePasswordConfirmationThatDiffersIsRefused() throws Exception {
        ChangePassword change = openChangePassword();
        type(change, R.id.aetOldPassword, "secret12");
        type(change, R.id.aetNewPassword, "newpass34");
        // The confirmation differs by one character, so the change is refused with
        // password_not_matched and the old password still logs in.
        type(change, R.id.aetConfirmPassword, "newpass35");
        change.getView().findViewById(R.id.abtDoneBt).performClick();
        TestApp.settle(200);
        assertEquals(main.getString(R.string.password_not_matched), dialogText());
        assertEquals("200", login("secret12").getStatusCode());
    }

    @Test
    public void changePasswordWrongOldShowsTheRefusal() throws Exception {
        ChangePassword change = openChangePassword();
        type(change, R.id.aetOldPassword, "wrongpw1");
        type(change, R.id.aetNewPassword, "newpass34");
        type(change, R.id.aetConfirmPassword, "newpass34");
        change.getView().findViewById(R.id.abtDoneBt).performClick();
        TestApp.waitUntil(() -> "Your old password is incorrect.".equals(dialogText()));
        // With a wrong old password nothing changes, so logging in with the intended new password
        // returns 401.
        assertEquals("401", login("newpass34").getStatusCode());
    }

    // ---------------------------------------------------------------- membership
    @Test
    public void membershipPagesOffersAndRedeemsPoints() throws Exception {
        // A completed 150.00 purchase makes the points; redeeming 100 for Premium should leave 50
        // and set membership_id to 2.
        earnPoints(me, "150.00");
        PremiumOffering offers = openPremium();
        View v = offers.getView();
        ViewPager pager = v.findViewById(R.id.vpPoints);
        // Three membership pages; the right and left arrows move the pager by one page, and the
        // features list follows the current page.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(TestApp.visibleTexts(v.findViewById(R.id.llfeatures)).contains("Premium badge"));
        v.findViewById(R.id.abtRightScroll).performClick();
        TestApp.settle(100);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(TestApp.visibleTexts(v.findViewById(R.id.llfeatures)).contains("Gold badge"));
        v.findViewById(R.id.abtLeftScroll).performClick();
        TestApp.settle(100);
        assertEquals(0, pager.getCurrentItem());

        v.findViewById(R.id.abtUpgardeToPremium).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation text must match exactly, including its line breaks and the 100-point
        // price.
        assertEquals("Would you like to \n Redeem 100 points to \n Go Premium ?", ((TextView) ask.findViewById(R.id.atvPremiumMsg)).getText().toString());
        ask.findViewById(R.id.abtYes).performClick();
        TestApp.waitUntil(() -> "Congratulations! You are now Premium.".equals(dialogText()));
        assertEquals("50", user(me).get("points").getAsString());
        assertEquals("2", user(me).get("membership_id").getAsString());
        // Closing the success dialog and tapping menu_icon returns to Profile, which must show
        // Premium and 50pts.
        ShadowDialog.getLatestDialog().findViewById(R.id.abtOk).performClick();
        v.findViewById(R.id.menu_icon).performClick();
        TestApp.waitUntil(() -> top() instanceof Profile && "Premium".equals(text(top().getView(), R.id.atvMebershipName)));
        assertEquals("50pts", text(top().getView(), R.id.atvPoints));
    }

    @Test
    public void membershipWithTooFewPointsShowsTheRefusal() throws Exception {
        // A fresh account has 0 points, so the redeem is refused with that count in the message
        // and membership_id stays 1.
        PremiumOffering offers = openPremium();
        offers.getView().findViewById(R.id.abtUpgardeToPremium).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.abtYes).performClick();
        TestApp.waitUntil(() -> "You need 100 points for Premium; you have 0.".equals(dialogText()));
        assertEquals("1", user(me).get("membership_id").getAsString());
    }

    // ---------------------------------------------------------------- helpers
    private Profile openProfile() {
        // Sets main, which top and selectTab read, so each screen helper starts here; a filled
        // membership name marks the profile data as loaded.
        main = (MainActivity) TestApp.launch();
        selectTab(3);
        TestApp.waitUntil(() -> top() instanceof Profile && !text(top().getView(), R.id.atvMebershipName).isEmpty());
        TestApp.quiet(); // the tab loads the profile twice: let the second answer in too
        return (Profile) top();
    }

    private EditProfile openEditProfile() {
        // bar_end_icon in the profile header opens EditProfile in the same profile container,
        // which top reads.
        openProfile().getView().findViewById(R.id.bar_end_icon).performClick();
        TestApp.settle(200);
        return (EditProfile) top();
    }

    private ChangePassword openChangePassword() {
        // ChangePassword is opened from EditProfile, so this runs the whole chain from launch.
        openEditProfile().getView().findViewById(R.id.abtChangePassword).performClick();
        TestApp.settle(200);
        return (ChangePassword) top();
    }

    private PremiumOffering openPremium() {
        openProfile().getView().findViewById(R.id.atvUpgradePremiumBt).performClick();
        // The pager adapter is set once the offers load; waiting on it keeps the tests from
        // reading an empty pager.
        TestApp.waitUntil(() -> top() instanceof PremiumOffering
                && ((ViewPager) top().getView().findViewById(R.id.vpPoints)).getAdapter() != null);
        return (PremiumOffering) top();
    }

    private void selectTab(int index) {
        // Taps the tab's own view so TabLayout handles it as a user tap; needs main set by
        // openProfile.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(index).view.performClick();
        TestApp.settle(100);
    }

    private Fragment top() {
        // Returns what ProfileBase's profilecontainer holds, or null if ProfileBase is not among
        // the activity's fragments; the wait lambdas test instanceof first, so null reads as not
        // ready.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileBase) return f.getChildFragmentManager().findFragmentById(R.id.profilecontainer);
        }
        return null;
    }

    private static Fragment tab(Profile profile) {
        // Profile's own tabs live in its child container flContainer.
        return profile.getChildFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Fragment screen, int id, String text) {
        ((TextView) screen.getView().findViewById(id)).setText(text);
    }

    private static String dialogText() {
        // Returns null unless the latest dialog is showing and has a message view, so polling
        // works while a confirmation dialog without atvTextMessage is up.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.atvTextMessage) == null) return null;
        return ((TextView) d.findViewById(R.id.atvTextMessage)).getText().toString();
    }

    private static JsonObject user(LoginData login) {
        // Looks up the backend's user record by id; a missing record fails the test with an
        // AssertionError naming the id.
        for (JsonObject u : backend.BackendServer.users()) {
            if (u.get("id").getAsString().equals(login.getUser().getId())) return u;
        }
        throw new AssertionError("no user " + login.getUser().getId());
    }

    private CommonResponse login(String password) throws Exception {
        // Returns the body even for refused logins, so tests compare its status code, such as 200
        // or 401.
        HashMap<String, String> map = new HashMap<>();
        map.put("email", me.getUser().getEmail());
        map.put("password", password);
        return api.login(map).execute().body();
    }

    private void name(LoginData login, String first, String last) throws Exception {
        // Sets first and last name with a fixed phone number through updateProfile and requires
        // status 200.
        HashMap<String, String> map = new HashMap<>();
        map.put("first_name", first);
        map.put("last_name", last);
        map.put("phone", "5550000");
        assertEquals("200", api.updateProfile(login.getToken(), map).execute().body().getStatusCode());
    }

    private void follow(LoginData who, LoginData whom) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // The token is the follower's and the id is of the user being followed, so follow(a, b)
        // makes a follow b.
        map.put("follower_id", whom.getUser().getId());
        assertEquals("200", api.insertFollower(who.getToken(), map).execute().body().getStatusCode());
    }

    private String order(LoginData buyer, Items item) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // items is a JSON string holding one line with quantity 1, and paymentMode 0.
        map.put("items", "[{\"id\":" + item.getItem_id() + ",\"quantity\":\"1\"}]");
        map.put("paymentMode", "0");
        CommonResponse r = api.placeOrder(buyer.getToken(), map).execute().body();
        assertEquals(r.getMessage(), "200", r.getStatusCode());
        // The untyped response is re-serialised with Gson to read orders[0].order_id.
        return new Gson().toJsonTree(r.toResponseModel(Object.class)).getAsJsonObject()
                .getAsJsonArray("orders").get(0).getAsJsonObject().get("order_id").getAsString();
    }

    private void complete(LoginData seller, String orderId) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // Completes with the seller's token and status COMPLETEDORDER; the backend must answer
        // 200.
        map.put("status", Constants.COMPLETEDORDER);
        assertEquals("200", api.updateOrderStatus(seller.getToken(), map).execute().body().getStatusCode());
    }

    /** Points as users earn them: a completed order of the given price bought from another student. */
    private void earnPoints(LoginData buyer, String price) throws Exception {
        // Each call creates a new seller and item, so repeated calls do not share orders.
        LoginData seller = TestApp.newAccount();
        Items item = TestApp.publishItem(seller, "Bike", price, "1", "3", "0", Collections.emptyList());
        complete(seller, order(buyer, item));
    }

    /** A chat another user started with me, as ChatActivity writes it. */
    private String chatWithMeAs(String role) throws Exception {
        String id = me.getUser().getId();
        // Writes the user's Users document in Firestore first, so the wait below can find it along
        // with the chat.
        TestApp.data().getFirebaseTokens(id, "Ada", "Lovelace", "");
        Map<String, Object> mine = new HashMap<>();
        mine.put("id", id);
        mine.put("name", "Ada Lovelace");
        mine.put("profilePic", "");
        Map<String, Object> theirs = new HashMap<>();
        theirs.put("id", "999");
        theirs.put("name", "Someone Else");
        theirs.put("profilePic", "");
        Map<String, Object> chat = new HashMap<>();
        // The chat id joins id 999, the user's id and nanoTime, so each call makes a new document.
        String chatId = "999_" + id + "_" + System.nanoTime();
        chat.put("chatId", chatId);
        // role picks the slot that holds this user; the other slot gets the participant with id
        // 999.
        chat.put("user1", role.equals("user1") ? mine : theirs);
        chat.put("user2", role.equals("user1") ? theirs : mine);
        FirebaseFirestore.getInstance().collection("Chat").document(chatId).set(chat);
        // set is not awaited; both documents are polled until they exist.
        TestApp.waitUntil(() -> doc("Users/" + id) != null && doc("Chat/" + chatId) != null);
        return chatId;
    }

    /**
     * Reads one document by a collection/id path and waits for the task; returns null when the
     * document is missing.
     */
    private static Map<String, Object> doc(String path) {
        String[] p = path.split("/");
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]).get();
        TestApp.waitUntil(t::isComplete);
        if (!t.getResult().exists()) return null;
        Map<String, Object> flat = new HashMap<>(t.getResult().getData());
        // Nested user1 and user2 maps are copied to dotted keys such as user1.name, so tests can
        // compare chat fields directly.
        for (String k : new String[]{"user1", "user2"}) {
            if (flat.get(k) instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) flat.get(k)).entrySet()) flat.put(k + "." + e.getKey(), e.getValue());
            }
        }
        return flat;
    }

    /** Taps the picture, chooses Gallery and returns the pick that it starts. */
    private Intent pickFromGallery(EditProfile edit) {
        edit.getView().findViewById(R.id.civProfilePic).performClick();
        TestApp.settle(100);
        // The chooser is an AppCompat AlertDialog, so its list item is clicked by position.
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0); // Gallery
        // Returns the intent MainActivity was asked to start for a result; the caller answers it
        // with receiveResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static File png() throws Exception {
        // Writes a real 8x8 PNG to a temp file so the upload carries decodable image bytes.
        File file = File.createTempFile("face", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
