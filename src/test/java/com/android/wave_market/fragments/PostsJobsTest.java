/*
 * Tests the profile's Posts tab and a post's detail screen in Robolectric. Before each test a
 * seller publishes a lamp with two photos and two time slots, a chair with one photo and a
 * calculator with no photos, each with different flags. The buyer orders the lamp and also orders
 * the chair, and that chair order is completed. With that data, the spinner's For Sale, Wanted, In
 * process, Bought and Sold lists each have known contents for either user. Tests pick a list with
 * the spinner and read row titles through names, or open a row's details and follow its message,
 * delete or poster links.
 */
package com.android.wave_market.fragments;

import static com.android.wave_market.fragments.ProfileScreens.click;
import static com.android.wave_market.fragments.ProfileScreens.row;
import static com.android.wave_market.fragments.ProfileScreens.rows;
import static com.android.wave_market.fragments.ProfileScreens.shown;
import static com.android.wave_market.fragments.ProfileScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.MessageChatRoom;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.fragments.profilefragments.myposts.Profile_ItemDiscription;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Profile's Posts tab (MyPosts) and a post's details (Profile_ItemDiscription). */
@RunWith(RobolectricTestRunner.class)
public class PostsJobsTest {
    private LoginData seller, buyer;
    private Items lamp, chair, calculator;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        seller = ProfileScreens.user("Sam", "Seller");
        buyer = ProfileScreens.user("Bea", "Buyer");
        lamp = TestApp.publishItem(seller, "Desk lamp", "12.5", "2", "4", "0", Arrays.asList("Mon 10am", "Tue 2pm"), "lamp1", "lamp2");
        chair = TestApp.publishItem(seller, "Chair", "30", "1", "4", "0", Collections.emptyList(), "chair");
        // The calculator is the only item the Wanted list is expected to hold.
        calculator = TestApp.publishItem(seller, "Calculator", "8", "1", "1", "1", Collections.emptyList());
        ProfileScreens.order(buyer, lamp.getItem_id(), "12.5");
        // Completing this order is what makes the chair appear as Sold for the seller and as
        // Bought for the buyer.
        String sold = ProfileScreens.order(buyer, chair.getItem_id(), "30");
        ProfileScreens.complete(seller, sold);
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /** Picks a list from the spinner's popup and waits for its answer. */
    private static void pick(MyPosts posts, int labelId) {
        click(posts, R.id.atvSpinner);
        click(posts, labelId);
        // The settle delay comes before the progress-bar wait, so the wait does not pass on a bar
        // that has not yet been shown for the new request.
        TestApp.settle(400);
        TestApp.waitUntil(() -> posts.requireView().findViewById(R.id.ccProgressBar).getVisibility() == View.GONE);
    }

    private static String names(MyPosts posts) {
        RecyclerView rv = posts.requireView().findViewById(R.id.rvItems);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The list is measured and laid out at a fixed 1080 by 2000 before each row is read,
            // so the row for every adapter position can be bound.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 2000);
            // Joins the titles with "|", so one row gives "Chair" and two give "A|B"; an empty
            // list gives "".
            sb.append(sb.length() > 0 ? "|" : "").append(text(row(rv, i), R.id.atvBriefDiscription));
        }
        return sb.toString();
    }

    @Test
    public void myPostsSpinnerListsOwnItemsAndOrders() {
        MainActivity main = ProfileScreens.profile(seller);
        click(shown(main, Profile.class), R.id.atvMyPostsTab);
        MyPosts posts = shown(main, MyPosts.class);
        rows(posts, R.id.rvItems, 1);
        View first = row(posts.requireView().findViewById(R.id.rvItems), 0);
        assertEquals("Desk lamp", text(first, R.id.atvBriefDiscription));
        assertEquals("$12.50", text(first, R.id.atvItemPrice));
        assertEquals("Sam Seller", text(first, R.id.atvPostedBy));

        pick(posts, R.id.atvWanted);
        assertEquals("Calculator", names(posts));
        pick(posts, R.id.atvInprocess);
        assertEquals("Desk lamp", names(posts));
        pick(posts, R.id.atvBought);
        // The seller bought nothing, so the list is empty and the no-data label shows; it hides
        // again once Sold has a row.
        assertEquals("", names(posts));
        assertEquals(View.VISIBLE, posts.requireView().findViewById(R.id.atvNodata).getVisibility());
        pick(posts, R.id.atvSold);
        assertEquals("Chair", names(posts));
        assertEquals(View.GONE, posts.requireView().findViewById(R.id.atvNodata).getVisibility());

        // the chosen list comes back when the Posts tab is shown again
        click(shown(main, Profile.class), R.id.atvFollowingTab);
        click(shown(main, Profile.class), R.id.atvMyPostsTab);
        MyPosts again = shown(main, MyPosts.class);
        TestApp.settle(400);
        TestApp.waitUntil(() -> again.requireView().findViewById(R.id.ccProgressBar).getVisibility() == View.GONE);
        // The spinner's label and the list must both be the ones picked before switching tabs.
        assertEquals("Sold", text(again.requireView(), R.id.atvSpinner));
        assertEquals("Chair", names(again));
    }

    private static Profile_ItemDiscription details(MainActivity main, String price) {
        Profile_ItemDiscription details = shown(main, Profile_ItemDiscription.class);
        // Waits for the price text, such as "$12.50" for the lamp, as the sign that the item's
        // data has loaded into the screen.
        TestApp.waitUntil(() -> price.equals(text(details.requireView(), R.id.itemPrice)));
        return details;
    }

    @Test
    public void ownPostDetailsShowItemMessageRoomAndDelete() {
        MainActivity main = ProfileScreens.profile(seller);
        click(shown(main, Profile.class), R.id.atvMyPostsTab);
        RecyclerView list = rows(shown(main, MyPosts.class), R.id.rvItems, 1);
        row(list, 0).performClick();
        Profile_ItemDiscription details = details(main, "$12.50");
        View v = details.requireView();
        assertEquals("sam seller", text(v, R.id.atvPostedBy));
        assertEquals("Title : desk lamp", text(v, R.id.atvTitle));
        assertEquals("About Desk lamp", text(v, R.id.atvDiscriptionText));
        // Two image names were given for the lamp, so the pager holds two pages.
        assertEquals(2, ((ViewPager) v.findViewById(R.id.vpDiscripImages)).getAdapter().getCount());
        assertEquals(Arrays.asList("Mon 10am", "Tue 2pm"), TestApp.visibleTexts(v.findViewById(R.id.llAvailabeTime)));
        // The delete button shows for the poster's own post.
        assertEquals(View.VISIBLE, v.findViewById(R.id.abtDeleteBt).getVisibility());

        click(details, R.id.aivMessageBt);
        // For the poster's own item, the message button opens MessageChatRoom inside MainActivity,
        // not a new activity.
        shown(main, MessageChatRoom.class);
        main.onBackPressed();
        TestApp.settle(200);

        click(details(main, "$12.50"), R.id.abtDeleteBt);
        // Deleting clears the item's published flag on the server, after which the screen returns
        // to MyPosts.
        TestApp.waitUntil(() -> !item(lamp.getItem_id()).get("published").getAsBoolean());
        TestApp.waitUntil(() -> shown(main, MyPosts.class) != null);
    }

    private static JsonObject item(long id) {
        // Finds the stored item by numeric item_id; it fails with NoSuchElementException if no
        // item has that id.
        return backend.BackendServer.items().stream().filter(i -> i.get("item_id").getAsLong() == id).findFirst().get();
    }

    @Test
    public void boughtItemDetailsMessagePosterAndOtherUsersPosts() {
        MainActivity main = ProfileScreens.profile(buyer);
        click(shown(main, Profile.class), R.id.atvMyPostsTab);
        MyPosts posts = shown(main, MyPosts.class);
        // The buyer's default list is empty, because the buyer posted nothing.
        TestApp.waitUntil(() -> posts.requireView().findViewById(R.id.atvNodata).getVisibility() == View.VISIBLE);
        pick(posts, R.id.atvBought);
        row(rows(posts, R.id.rvItems, 1), 0).performClick();
        Profile_ItemDiscription details = details(main, "$30.00");
        // The delete button is hidden on someone else's post.
        assertEquals(View.GONE, details.requireView().findViewById(R.id.abtDeleteBt).getVisibility());

        click(details, R.id.aivMessageBt);
        // Messaging another user's item starts ChatActivity and passes the poster's id and the
        // item id as extras.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(seller.getUser().getId(), chat.getStringExtra("authorId"));
        assertEquals(chair.getItem_id(), chat.getLongExtra("itemId", 0));

        // the poster's profile shows only their For Sale and Wanted lists
        click(details, R.id.atvPostedBy);
        click(shown(main, Other_Profile.class), R.id.atvMyPostsTab);
        MyPosts theirs = shown(main, MyPosts.class);
        rows(theirs, R.id.rvItems, 1);
        assertEquals("For Sale", text(theirs.requireView(), R.id.atvSpinner));
        // The chair is sold, so only the lamp is left in the poster's For Sale list.
        assertEquals("Desk lamp", names(theirs));
        View v = theirs.requireView();
        for (int id : new int[]{R.id.atvBought, R.id.atvSold, R.id.atvInprocess}) assertEquals(View.GONE, v.findViewById(id).getVisibility());
        pick(theirs, R.id.atvWanted);
        assertEquals("Calculator", names(theirs));
    }
}
