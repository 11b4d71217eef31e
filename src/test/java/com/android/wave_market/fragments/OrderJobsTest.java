/*
 * Drives the profile's Orders tab in Robolectric and checks both what the screens show and what
 * the backend and Firestore hold after each action. Before each test a seller publishes a lamp and
 * a buyer orders it, so every test starts with one open order whose id is kept in orderId. A test
 * opens the tab as the seller (received orders) or as the buyer (placed orders), taps a row action
 * and confirms its dialog. It then waits until the row label, the stored order_status, the push
 * and the chat notes all reflect the change.
 */
package com.android.wave_market.fragments;

import static com.android.wave_market.fragments.ProfileScreens.answer;
import static com.android.wave_market.fragments.ProfileScreens.click;
import static com.android.wave_market.fragments.ProfileScreens.row;
import static com.android.wave_market.fragments.ProfileScreens.rows;
import static com.android.wave_market.fragments.ProfileScreens.shown;
import static com.android.wave_market.fragments.ProfileScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.myposts.Profile_ItemDiscription;
import com.android.wave_market.fragments.profilefragments.order.MyOrder;
import com.android.wave_market.fragments.profilefragments.order.OrderItems;
import com.android.wave_market.fragments.profilefragments.order.PlacedOrder;
import com.android.wave_market.fragments.profilefragments.order.ReceivedOrder;
import com.android.wave_market.fragments.ratingfragment.RatingFragment;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** Profile's Orders tab: received and placed orders, their status changes, order items, rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Rebuilt by setUp before every test, so no test sees users or orders made by another.
     */
    private LoginData seller, buyer;
    private Items lamp;
    private String orderId;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        seller = ProfileScreens.user("Sam", "Seller");
        buyer = ProfileScreens.user("Bea", "Buyer");
        ProfileScreens.device(seller);
        ProfileScreens.device(buyer);
        lamp = TestApp.publishItem(seller, "Desk lamp", "12.5", "2", "4", "0", Collections.singletonList("Mon 10am"), "lamp");
        // The price is passed as "12.5", and the rows are expected to show it as "$12.50".
        orderId = ProfileScreens.order(buyer, lamp.getItem_id(), "12.5");
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /**
     * Looks the order up in the server's stored orders by its order_id; Optional.get throws
     * NoSuchElementException if no order has that id.
     */
    private static JsonObject order(String id) {
        return backend.BackendServer.orders().stream().filter(o -> o.get("order_id").getAsString().equals(id)).findFirst().get();
    }

    /** The push the app sent about this order with this type, once it is in. */
    private static JsonObject push(String type, String id) {
        TestApp.waitUntil(() -> find(type, id).isPresent());
        return find(type, id).get();
    }

    /**
     * Returns the first push whose data block has both the given typeNotification and order_id, or
     * empty while none has arrived yet.
     */
    private static Optional<JsonObject> find(String type, String id) {
        return backend.BackendServer.pushes().stream().map(p -> p.getAsJsonObject("data"))
                .filter(d -> d.get("typeNotification").getAsString().equals(type) && d.get("order_id").getAsString().equals(id)).findFirst();
    }

    /** The Firestore notification rows in the chat of the two users. */
    private static List<DocumentSnapshot> notes(LoginData a, LoginData b) {
        // Ids are parsed as numbers and the lower one is put first, so the document id does not
        // depend on argument order: ids 7 and 3 give "3_7_1" either way.
        int x = Integer.parseInt(a.getUser().getId()), y = Integer.parseInt(b.getUser().getId());
        return FirebaseFirestore.getInstance().collection("Chat").document(Math.min(x, y) + "_" + Math.max(x, y) + "_1")
                .collection("messages").get().getResult().getDocuments();
    }

    private static String noteTexts(LoginData a, LoginData b) {
        StringBuilder sb = new StringBuilder();
        for (DocumentSnapshot d : notes(a, b)) sb.append(d.get("text")).append('\n');
        return sb.toString();
    }

    private static boolean rated(LoginData user) {
        // Wraps any exception from the rating lookup in an AssertionError, so a failed lookup
        // fails the test instead of reading as not yet rated.
        try {
            return "4.0".equals(ProfileScreens.rating(user));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The status label has a width and its text on one line. */
    private static void showsStatus(View row, String status) {
        TextView label = row.findViewById(R.id.atvStatusLbl);
        assertEquals(status, label.getText().toString());
        assertTrue(label.getWidth() > 0);
        // A single line of layout means the label text was not wrapped.
        assertEquals(1, label.getLayout().getLineCount());
    }

    /** A finger's tap at the middle of the target, dispatched to the row. */
    private static void tap(View row, View target) {
        int[] at = new int[2], to = new int[2];
        row.getLocationInWindow(at);
        target.getLocationInWindow(to);
        // Coordinates are made relative to the row: a target at window x 300 with width 100 inside
        // a row at x 20 gives x = 280 + 50 = 330.
        float x = to[0] - at[0] + target.getWidth() / 2f, y = to[1] - at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs any click work the up event posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    private ReceivedOrder received(MainActivity main) {
        // On Profile, the atvFollowerTab view is what opens the orders screen, and the received
        // list is the one shown first.
        click(shown(main, Profile.class), R.id.atvFollowerTab);
        return shown(main, ReceivedOrder.class);
    }

    private PlacedOrder placed(MainActivity main) {
        click(shown(main, Profile.class), R.id.atvFollowerTab);
        // The placed list needs a second tap on MyOrder's abtPlaced button.
        click(shown(main, MyOrder.class), R.id.abtPlaced);
        return shown(main, PlacedOrder.class);
    }

    @Test
    public void receivedOrderCompleteNotifiesBuyerAndOffersRating() {
        MainActivity main = ProfileScreens.profile(seller);
        View badge = shown(main, Profile.class).requireView().findViewById(R.id.aivOrderBadge);
        View r = row(rows(received(main), R.id.rvReceivedOrderList, 1), 0);
        assertEquals("Order Id : #" + orderId, text(r, R.id.atvOrderNumber));
        assertEquals("Bea Buyer", text(r, R.id.atvPlacedBy));
        assertEquals("$12.50", text(r, R.id.atvItemPrice));
        assertEquals("Cash", text(r, R.id.atvPaid));
        // The items label is expected to end with a trailing space.
        assertEquals("Desk lamp ", text(r, R.id.atvitems));
        assertFalse(text(r, R.id.atvPlacedAt).isEmpty());
        // The order badge must show while the order is open and must hide once it is completed.
        TestApp.waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        r.findViewById(R.id.atvConfirm).performClick();
        assertEquals("Are you sure you want to complete this order?", answer(R.id.abtYes));
        TestApp.waitUntil(() -> "Completed".equals(text(r, R.id.atvStatusLbl)));
        // The tests expect status "1" after completion, "3" after rejection and "4" after a
        // buyer's cancel.
        assertEquals("1", order(orderId).get("order_status").getAsString());
        JsonObject push = push("confirm", orderId);
        assertEquals(seller.getUser().getId(), push.get("sentBy").getAsString());
        assertTrue(push.get("message").getAsString().contains("has completed your order"));
        // The note text holds two spaces between its parts, exactly as written here.
        TestApp.waitUntil(() -> noteTexts(seller, buyer).contains("Sam Seller  has completed your order  Desk lamp"));
        TestApp.waitUntil(() -> badge.getVisibility() == View.GONE);

        // A second dialog follows the completion; answering Yes opens RatingFragment, and back
        // then returns to the received list, whose row must still show its label on one line.
        assertEquals("Would you like to rate Bea Buyer now?", answer(R.id.abtYes));
        shown(main, RatingFragment.class);
        main.onBackPressed();
        showsStatus(row(rows(shown(main, ReceivedOrder.class), R.id.rvReceivedOrderList, 1), 0), "Completed");
    }

    @Test
    public void receivedOrderRejectNotifiesBuyer() {
        MainActivity main = ProfileScreens.profile(seller);
        View r = row(rows(received(main), R.id.rvReceivedOrderList, 1), 0);
        r.findViewById(R.id.atvRejectItem).performClick();
        assertEquals("Are you sure you want to reject this order?", answer(R.id.abtYes));
        TestApp.waitUntil(() -> "Rejected".equals(text(r, R.id.atvStatusLbl)));
        assertEquals(View.GONE, r.findViewById(R.id.atvConfirm).getVisibility());
        assertEquals("3", order(orderId).get("order_status").getAsString());
        assertTrue(push("cancel", orderId).get("message").getAsString().contains("has rejected your order"));
        TestApp.waitUntil(() -> noteTexts(seller, buyer).contains("has rejected your order  Desk lamp"));
    }

    @Test
    public void placedOrderCancelNotifiesSellerWithTheOrderId() {
        MainActivity main = ProfileScreens.profile(buyer);
        View r = row(rows(placed(main), R.id.rvPlacedOrderList, 1), 0);
        assertEquals("Order Id : #" + orderId, text(r, R.id.atvOrderNumber));
        assertEquals("Cash", text(r, R.id.atvPaid));
        assertEquals("Desk lamp ", text(r, R.id.atvitems));
        r.findViewById(R.id.atvCancel).performClick();
        assertEquals("Are you sure you want to cancel this order?", answer(R.id.abtYes));
        TestApp.waitUntil(() -> "Cancelled by you".equals(text(r, R.id.atvStatusLbl)));
        assertEquals("4", order(orderId).get("order_status").getAsString());
        JsonObject push = push("buyerCancel", orderId);
        assertEquals(buyer.getUser().getId(), push.get("sentBy").getAsString());
        TestApp.waitUntil(() -> noteTexts(buyer, seller).contains("Bea Buyer  has cancelled your order  Desk lamp"));
    }

    @Test
    public void placedOrderRowReusedFromACompletedOrderOffersNoRating() throws Exception {
        // A second item gets seven orders, six left open and one completed, so with the lamp order
        // the buyer has eight placed rows.
        Items chair = TestApp.publishItem(seller, "Chair", "3", "20", "4", "0", Collections.singletonList("Mon 10am"), "chair");
        for (int i = 0; i < 6; i++) ProfileScreens.order(buyer, chair.getItem_id(), "3");
        ProfileScreens.complete(seller, ProfileScreens.order(buyer, chair.getItem_id(), "3"));
        MainActivity main = ProfileScreens.profile(buyer);
        RecyclerView rv = rows(placed(main), R.id.rvPlacedOrderList, 8);
        // The completed chair order is expected as the first row.
        showsStatus(row(rv, 0), "Completed");
        int h = row(rv, 0).getHeight();
        // The list is made two rows tall, so scrolling one row height at a time makes RecyclerView
        // reuse rows that showed the completed order for open ones.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2 * h);
        for (int step = 0; step < 8; step++) {
            rv.scrollBy(0, h);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View r = rv.getChildAt(i);
                // A visible cancel button marks an open order, and such a row must not keep the
                // rating overlay from a completed order it showed before.
                if (r.findViewById(R.id.atvCancel).getVisibility() == View.VISIBLE) {
                    assertEquals(View.GONE, r.findViewById(R.id.ratingBarOverlay).getVisibility());
                }
            }
        }
    }

    @Test
    public void orderItemsListTheItemsAndOpenOne() {
        MainActivity main = ProfileScreens.profile(buyer);
        // Tapping a placed row opens that order's item list.
        row(rows(placed(main), R.id.rvPlacedOrderList, 1), 0).performClick();
        OrderItems items = shown(main, OrderItems.class);
        View r = row(rows(items, R.id.orderItems, 1), 0);
        assertEquals("Desk lamp", text(r, R.id.atvItemname));
        assertEquals("$12.50", text(r, R.id.atvItemPrice));
        assertEquals("1", text(r, R.id.atvQuantity));
        assertEquals("Posted by : Sam Seller", text(r, R.id.atvItemPostedBy));
        assertEquals("$12.50", text(items.requireView(), R.id.atvItemsAmount));
        r.performClick();
        Profile_ItemDiscription details = shown(main, Profile_ItemDiscription.class);
        // The details screen shows the title in lower case.
        TestApp.waitUntil(() -> "Title : desk lamp".equals(text(details.requireView(), R.id.atvTitle)));
    }

    @Test
    public void ratingFromACompletedOrderReachesTheSellersProfile() throws Exception {
        // The order is completed on the backend before the buyer's screen is opened, so the row
        // starts out as Completed.
        ProfileScreens.complete(seller, orderId);
        MainActivity main = ProfileScreens.profile(buyer);
        View r = row(rows(placed(main), R.id.rvPlacedOrderList, 1), 0);
        showsStatus(r, "Completed");
        // The tap goes through the row, so it reaches whichever view takes touches at the bar's
        // position.
        tap(r, r.findViewById(R.id.ratingBar));
        RatingFragment rating = shown(main, RatingFragment.class);
        ((RatingBar) rating.requireView().findViewById(R.id.ratingBar)).setRating(4);
        click(rating, R.id.abtSubmitRating);
        // Waits until the seller's stored rating reads "4.0", then closes the dialog that follows.
        TestApp.waitUntil(() -> rated(seller));
        answer(R.id.abtOk);

        // The row is fetched again from the list now shown; it must show the 4 stars, and its
        // overlay must be disabled so the order cannot be rated twice.
        View again = row(rows(shown(main, PlacedOrder.class), R.id.rvPlacedOrderList, 1), 0);
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertFalse(again.findViewById(R.id.ratingBarOverlay).isEnabled());
    }
}
