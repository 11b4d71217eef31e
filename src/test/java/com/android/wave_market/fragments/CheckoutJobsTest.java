/*
 * Drives checkout end to end under Robolectric. The buyer fills the cart from Home, opens MyCart
 * by its badge, reaches CheckOut and then pays cash or fills the card form on PaymentMethod.
 * Results are read from the backend server's records of orders, charges, pushes and stored items,
 * from Firestore, and from the screens. Card charges are decided by BackendServer.chargeApprover,
 * which tearDown sets back to declining after every test. setUp makes both accounts, and checkOut
 * signs in the buyer and launches MainActivity, which is the only place main is assigned.
 */
package com.android.wave_market.fragments;

import static com.android.wave_market.fragments.CartScreens.click;
import static com.android.wave_market.fragments.CartScreens.dialog;
import static com.android.wave_market.fragments.CartScreens.shown;
import static com.android.wave_market.fragments.CartScreens.until;
import static com.android.wave_market.fragments.CartScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.CheckOut;
import com.android.wave_market.fragments.homefragments.Confirmed;
import com.android.wave_market.fragments.homefragments.MyCart;
import com.android.wave_market.fragments.homefragments.PaymentMethod;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.utils.Constants;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Check out by cash, check out by card. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * Named accounts made fresh for every test; the cash test adds a second seller of its own.
     */
    private LoginData seller, buyer;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        seller = CartScreens.user("Sam", "Seller");
        buyer = CartScreens.user("Bo", "Buyer");
    }

    @After
    public void tearDown() {
        TestApp.endTest();
        // After each test card charges go back to being declined; the declined-payment test relies
        // on this.
        backend.BackendServer.chargeApprover = form -> false;
    }

    /** Registers this device's token in Firestore Users/{id}, as the login presenter does. */
    private static void device(LoginData login) {
        // Writes the account's Users/{id} document through the app's data layer, then blocks until
        // Firestore reports it exists, so the document is there before checkout starts.
        TestApp.data().getFirebaseTokens(login.getUser().getId(), login.getUser().getFirstName(), login.getUser().getLastName(), login.getUser().getImage());
        TestApp.waitUntil(() -> FirebaseFirestore.getInstance().collection("Users").document(login.getUser().getId()).get().getResult().exists());
    }

    /** The buyer puts the items in the cart from Home, opens MyCart with the badge and taps Check out. */
    private CheckOut checkOut(Items... items) {
        TestApp.signIn(buyer);
        main = (MainActivity) TestApp.launch();
        // Items are added one at a time, in argument order.
        for (Items item : items) CartScreens.addToCart(main, item);
        click(CartScreens.top(main), R.id.ccAddToCart);
        MyCart cart = shown(main, MyCart.class);
        // Needs at least one item, because it waits for the first item's row before tapping Check
        // out.
        until(() -> CartScreens.row(view(cart, R.id.cartItems), items[0].getName()) != null);
        click(cart, R.id.abtCheckOut);
        return shown(main, CheckOut.class);
    }

    private List<JsonObject> ordersOfBuyer() {
        // Keeps the server's order and drops every order whose buyer_id is not this buyer's.
        return backend.BackendServer.orders().stream()
                .filter(o -> o.get("buyer_id").getAsString().equals(buyer.getUser().getId())).collect(Collectors.toList());
    }

    private PaymentMethod cardForm(boolean debit, Items item) {
        CheckOut checkOut = checkOut(item);
        // The debit or credit radio, followed by Proceed, leads to the card form.
        click(checkOut, debit ? R.id.rbDebitCard : R.id.rbCerditCard);
        click(checkOut, R.id.abtProceed);
        return shown(main, PaymentMethod.class);
    }

    private static void type(PaymentMethod form, int id, String text) {
        ((EditText) view(form, id)).setText(text);
    }

    private static void fillCard(PaymentMethod form) {
        // A complete card, so that a test can blank one field afterwards and see which check
        // fires.
        type(form, R.id.aetCardNumber, "4242424242424242");
        type(form, R.id.aetExpMonth, "12");
        type(form, R.id.aetExpYear, "2030");
        type(form, R.id.aetCvc, "123");
    }

    @Test
    public void cashCheckOutPlacesOneOrderPerSellerAndTellsEachSeller() throws Exception {
        // Two sellers with Users documents, selling Lamp at 12.50 with stock 3 and Book at 7.00
        // with stock 2.
        LoginData seller2 = CartScreens.user("Kim", "Vendor");
        device(seller);
        device(seller2);
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12");
        Items book = CartScreens.item(seller2, "Book", "7.00", "2", "Tue 9-11");
        // Counted before checkout, so that only the pushes checkout sends are examined.
        int pushesBefore = backend.BackendServer.pushes().size();
        CheckOut checkOut = checkOut(lamp, book);
        click(checkOut, R.id.rbCOD);
        click(checkOut, R.id.abtProceed);

        Confirmed confirmed = shown(main, Confirmed.class);
        assertTrue(TestApp.visibleTexts(confirmed.requireView()).contains(main.getString(R.string.your_order_has_been_placed)));
        // One order per seller: Confirmed has two pages and the server has two orders, the lamp's
        // seller first, both recorded as Cod and carrying the slot the cart held.
        assertEquals(2, ((ViewPager) view(confirmed, R.id.vpOrderedItems)).getAdapter().getCount());
        List<JsonObject> orders = ordersOfBuyer();
        assertEquals(2, orders.size());
        assertEquals(seller.getUser().getId(), orders.get(0).get("seller_id").getAsString());
        assertEquals(seller2.getUser().getId(), orders.get(1).get("seller_id").getAsString());
        assertEquals("Cod", orders.get(0).get("payment_status").getAsString());
        assertEquals("Mon 10-12", orders.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("pickup").getAsString());
        // Each order took one piece, so stock goes 3 to 2 for the lamp and 2 to 1 for the book;
        // the cart is cleared in storage (null or empty both pass) and in the activity.
        assertEquals("2", CartScreens.stored(lamp).get("item_quantity").getAsString());
        assertEquals("1", CartScreens.stored(book).get("item_quantity").getAsString());
        assertTrue(TestApp.data().getMyCartData() == null || TestApp.data().getMyCartData().isEmpty());
        assertTrue(main.myCartDataList.isEmpty());

        // Pushes can arrive after Confirmed shows, hence the wait; the two are matched to the
        // orders by id, in either order.
        until(() -> backend.BackendServer.pushes().size() >= pushesBefore + 2);
        List<String> pushedOrders = new ArrayList<>();
        for (JsonObject push : backend.BackendServer.pushes().subList(pushesBefore, pushesBefore + 2)) {
            assertEquals(Constants.PURCHASEDNOTIFICATION, push.getAsJsonObject("data").get("typeNotification").getAsString());
            pushedOrders.add(push.getAsJsonObject("data").get("order_id").getAsString());
        }
        assertTrue(pushedOrders.contains(orders.get(0).get("order_id").getAsString()));
        assertTrue(pushedOrders.contains(orders.get(1).get("order_id").getAsString()));
        // Besides the push, the second seller gets a chat row naming the book.
        assertTrue(notified(seller2).get("text").toString().contains(book.getName()));

        // Signed in as the seller, tab 2 must show the text built from the buyer's full name and
        // the lamp's name.
        TestApp.signIn(seller);   // the seller's Messages tab shows the notification
        MainActivity sellers = (MainActivity) TestApp.launch();
        sellers.tabLayout.getTabAt(2).select();
        String shownText = "Bo Buyer placed order for your item \"" + lamp.getName() + "\"";
        until(() -> TestApp.visibleTexts(sellers.getWindow().getDecorView()).contains(shownText));
    }

    /** The notification row that CheckOut wrote in the chat of the buyer and this seller. */
    private DocumentSnapshot notified(LoginData seller) {
        // The chat id puts the smaller user id first: seller 7 and buyer 12 give 7_12_1. Both ids
        // must parse as longs.
        long a = Long.parseLong(seller.getUser().getId()), b = Long.parseLong(buyer.getUser().getId());
        String chatId = Math.min(a, b) + "_" + Math.max(a, b) + "_1";
        // Waits until the chat has a message, then returns the first one, which must have
        // layoutType 1.
        until(() -> !FirebaseFirestore.getInstance().collection("Chat").document(chatId).collection("messages").get().getResult().getDocuments().isEmpty());
        DocumentSnapshot row = FirebaseFirestore.getInstance().collection("Chat").document(chatId).collection("messages").get().getResult().getDocuments().get(0);
        assertEquals(1L, ((Number) row.get("layoutType")).longValue());
        return row;
    }

    @Test
    public void cardFormRefusesAnEmptyField() throws Exception {
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12");
        PaymentMethod form = cardForm(false, lamp);
        // For one Lamp the form shows $12.50 and the credit-card title.
        assertTrue(TestApp.visibleTexts(form.requireView()).contains("Amount to pay: $12.50"));
        assertTrue(TestApp.visibleTexts(form.requireView()).contains(main.getString(R.string.credit_card_payment)));
        // An empty form fails on the card number first, and a full one with no CVC fails on the
        // CVC; both refusals come before any charge reaches the server, so the charge count is
        // unchanged at the end.
        int chargesBefore = backend.BackendServer.charges().size();
        click(form, R.id.abtPayNow);
        assertEquals(main.getString(R.string.enter_card_number), dialog());
        fillCard(form);
        type(form, R.id.aetCvc, "");
        click(form, R.id.abtPayNow);
        assertEquals(main.getString(R.string.enter_cvc), dialog());
        assertEquals(chargesBefore, backend.BackendServer.charges().size());
    }

    @Test
    public void cardPaymentIsDeclinedByTheUnpaidBillingAndPlacesNoOrder() throws Exception {
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12");
        PaymentMethod form = cardForm(false, lamp);
        fillCard(form);
        int chargesBefore = backend.BackendServer.charges().size();
        click(form, R.id.abtPayNow);

        // Waits until the charge is recorded and the progress bar is hidden, then settles once
        // more before reading the dialog.
        until(() -> backend.BackendServer.charges().size() > chargesBefore && form.requireView().findViewById(R.id.ccProgressBar).getVisibility() != android.view.View.VISIBLE);
        TestApp.settle(200);
        assertEquals(main.getString(R.string.card_declined), dialog());
        JsonObject charge = backend.BackendServer.charges().get(chargesBefore);
        // The amount goes out in cents, so 12.50 becomes 1250; the declined charge places no
        // order, leaves the stock at 3 and keeps the cart line.
        assertEquals("1250", charge.get("amount").getAsString());
        assertEquals(false, charge.get("approved").getAsBoolean());
        assertTrue(ordersOfBuyer().isEmpty());
        assertEquals("3", CartScreens.stored(lamp).get("item_quantity").getAsString());
        assertEquals(1, TestApp.data().getMyCartData().size());
    }

    @Test
    public void paidCardPaymentPlacesTheOrderAndOpensConfirmed() throws Exception {
        backend.BackendServer.chargeApprover = form -> true;   // only a test may switch billing to paid
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12");
        PaymentMethod form = cardForm(true, lamp);
        // Debit was chosen this time, so the form shows the debit title.
        assertTrue(TestApp.visibleTexts(form.requireView()).contains(main.getString(R.string.debit_card_payment)));
        fillCard(form);
        click(form, R.id.abtPayNow);

        Confirmed confirmed = shown(main, Confirmed.class);
        assertTrue(TestApp.visibleTexts(confirmed.requireView()).contains(main.getString(R.string.your_order_has_been_placed)));
        List<JsonObject> orders = ordersOfBuyer();
        assertEquals(1, orders.size());
        // The approved charge marks the order Paid, takes one piece from stock (3 to 2) and clears
        // the cart.
        assertEquals("Paid", orders.get(0).get("payment_status").getAsString());
        assertEquals("2", CartScreens.stored(lamp).get("item_quantity").getAsString());
        assertTrue(TestApp.data().getMyCartData() == null || TestApp.data().getMyCartData().isEmpty());
    }
}
