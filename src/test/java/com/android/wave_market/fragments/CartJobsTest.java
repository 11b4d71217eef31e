/*
 * Drives the cart screens of the app under Robolectric against the backend that TestApp starts.
 * Each test publishes items for a named seller, signs in a separate buyer, launches MainActivity
 * and then works ItemDiscription and MyCart through the CartScreens helpers. Assertions check
 * three places that must agree: what is on screen, the cart stored through TestApp.data(), and the
 * activity's myCartDataList. Every test that uses items publishes them before calling buyer(), and
 * setUp must run first because making the seller account needs the backend.
 */
package com.android.wave_market.fragments;

import static com.android.wave_market.fragments.CartScreens.click;
import static com.android.wave_market.fragments.CartScreens.dialog;
import static com.android.wave_market.fragments.CartScreens.shown;
import static com.android.wave_market.fragments.CartScreens.until;
import static com.android.wave_market.fragments.CartScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.homefragments.MyCart;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.mycart.MyCartData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Add to cart, buy now, my cart. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    /**
     * A named account made fresh in setUp for every test; its items are the ones the buyer
     * browses, and its name is what MyCart shows as the poster.
     */
    private LoginData seller;
    /**
     * Assigned only by buyer(), so it stays null in a test until that call.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Comes before the account is made on the next line, because creating a user is a call to
        // this backend.
        TestApp.backend();
        seller = CartScreens.user("Sam", "Seller");
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /**
     * Signs in a second named account and launches MainActivity as it, so the seller is never the
     * signed-in user.
     */
    private void buyer() throws Exception {
        TestApp.signIn(CartScreens.user("Bo", "Buyer"));
        main = (MainActivity) TestApp.launch();
    }

    /**
     * The id must name a TextView inside the row; anything else fails on the cast or on the null
     * lookup.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a button on the item's row of MyCart and lets the list bind again. */
    private static void tap(MyCart cart, Items item, int id) {
        // The row is matched by the item's name, which CartScreens.item makes unique with a
        // nanoTime suffix; if that row is not bound yet, row() returns null and this throws.
        CartScreens.row(view(cart, R.id.cartItems), item.getName()).findViewById(id).performClick();
        TestApp.settle(200);
    }

    @Test
    public void addToCartStoresTheChosenSlotAndRefusesMoreThanTheStock() throws Exception {
        // Stock of 1 and two slots, so index 1 picks Tue 9-11 and a second add must go over the
        // stock.
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "1", "Mon 10-12", "Tue 9-11");
        buyer();
        ItemDiscription details = CartScreens.openItem(main, lamp);
        CartScreens.pickSlot(details, 1);
        click(details, R.id.abtAddToCart);

        assertEquals(lamp.getName() + " has been added to your cart", dialog());
        assertEquals("1", ((TextView) view(details, R.id.atvCartItemNumber)).getText().toString());
        // The stored cart holds one line with this item, count "1", the picked slot rather than
        // the first one, and the item's image.
        List<MyCartData> cart = TestApp.data().getMyCartData();
        assertEquals(1, cart.size());
        assertEquals(lamp.getItem_id(), cart.get(0).getItems().getItem_id());
        assertEquals("1", cart.get(0).getCount());
        assertEquals("Tue 9-11", cart.get(0).getAvailability());
        assertEquals(lamp.getImage(), cart.get(0).getImage());
        assertEquals("Tue 9-11", main.myCartDataList.get(0).getAvailability());

        // Count 1 already equals stock 1, so the refusal dialog appears, the stored count stays 1
        // and no second line is added.
        click(details, R.id.abtAddToCart);   // the stock is 1
        assertEquals(main.getString(R.string.unableToAdd), dialog());
        assertEquals("1", TestApp.data().getMyCartData().get(0).getCount());
        assertEquals(1, TestApp.data().getMyCartData().size());
    }

    @Test
    public void buyNowAddsTheItemAndOpensMyCart() throws Exception {
        // One slot and a stock of 3; no slot is picked, so the only slot the saved line can hold
        // is Mon 10-12.
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12");
        buyer();
        click(CartScreens.openItem(main, lamp), R.id.abtBuyNow);

        // Buy now lands straight on MyCart with one Lamp, whose total is 1 x 12.50 = $12.50.
        MyCart cart = shown(main, MyCart.class);
        until(() -> CartScreens.row(view(cart, R.id.cartItems), lamp.getName()) != null);
        assertEquals("$12.50", ((TextView) view(cart, R.id.atvItemsAmount)).getText().toString());
        List<MyCartData> saved = TestApp.data().getMyCartData();
        assertEquals(1, saved.size());
        assertEquals("1", saved.get(0).getCount());
        assertEquals("Mon 10-12", saved.get(0).getAvailability());
    }

    @Test
    public void myCartShowsRowsRefreshesTheStockAndCountsWithinIt() throws Exception {
        // Lamp 12.50 with stock 3 and Desk 4.00 with stock 5 go into the cart once each; another
        // buyer's order then takes the lamp's server stock from 3 to 2 while it sits in this cart.
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12");
        Items desk = CartScreens.item(seller, "Desk", "4.00", "5", "Fri 1-3");
        buyer();
        CartScreens.addToCart(main, lamp);
        CartScreens.addToCart(main, desk);
        CartScreens.order(CartScreens.user("Other", "Buyer"), lamp);   // the lamp's stock is now 2
        click(CartScreens.top(main), R.id.ccAddToCart);

        MyCart cart = shown(main, MyCart.class);
        // The stock message can only appear after MyCart has fetched the lamp's current stock, so
        // waiting for it waits for that refresh; the total is 12.50 + 4.00 = $16.50.
        until(() -> CartScreens.row(view(cart, R.id.cartItems), "Only 2 items available.") != null);
        View row = CartScreens.row(view(cart, R.id.cartItems), lamp.getName());
        assertEquals("Posted by : Sam Seller", text(row, R.id.atvItemPostedBy));
        assertEquals("$12.50", text(row, R.id.atvItemPrice));
        assertEquals("1", text(row, R.id.atvItemCount));
        assertEquals("Only 2 items available. ", text(row, R.id.atvMessageStock));
        assertEquals("$16.50", ((TextView) view(cart, R.id.atvItemsAmount)).getText().toString());

        // Desk to 2 makes the total 12.50 + 8.00 = $20.50; index 1 of the stored cart is the desk
        // and index 0 the lamp, in the order they were added.
        tap(cart, desk, R.id.aivPlusBt);
        assertEquals("2", TestApp.data().getMyCartData().get(1).getCount());
        assertEquals("2", TestApp.data().getMyCartData().get(0).getItems().getItem_quantity());   // one cart: the refreshed stock stays
        // Lamp to 2 reaches its stock of 2, so the next plus is refused; the total becomes 2 x
        // 12.50 + 2 x 4.00 = $33.00.
        tap(cart, lamp, R.id.aivPlusBt);
        tap(cart, lamp, R.id.aivPlusBt);   // refused: 2 in stock
        assertEquals("2", text(CartScreens.row(view(cart, R.id.cartItems), lamp.getName()), R.id.atvItemCount));
        assertEquals("$33.00", ((TextView) view(cart, R.id.atvItemsAmount)).getText().toString());
        assertEquals("2", TestApp.data().getMyCartData().get(0).getCount());

        // Lamp back to 1, and the second minus is refused at the floor; the total becomes 12.50 +
        // 8.00 = $20.50.
        tap(cart, lamp, R.id.aivMinusBt);
        tap(cart, lamp, R.id.aivMinusBt);   // refused: never below 1
        assertEquals("1", text(CartScreens.row(view(cart, R.id.cartItems), lamp.getName()), R.id.atvItemCount));
        assertEquals("$20.50", ((TextView) view(cart, R.id.atvItemsAmount)).getText().toString());
        assertEquals("1", TestApp.data().getMyCartData().get(0).getCount());
    }

    @Test
    public void myCartEditsTheSlotAndRemovesTheRow() throws Exception {
        // Two slots, so the edit can move the line from Mon 10-12 to Tue 9-11.
        Items lamp = CartScreens.item(seller, "Lamp", "12.50", "3", "Mon 10-12", "Tue 9-11");
        buyer();
        CartScreens.addToCart(main, lamp);
        click(CartScreens.top(main), R.id.ccAddToCart);
        MyCart cart = shown(main, MyCart.class);
        until(() -> CartScreens.row(view(cart, R.id.cartItems), lamp.getName()) != null);

        // Edit reopens ItemDiscription in update mode: the update button shows with its own label
        // and add-to-cart is hidden.
        CartScreens.row(view(cart, R.id.cartItems), lamp.getName()).findViewById(R.id.atvEditBT).performClick();
        ItemDiscription edit = shown(main, ItemDiscription.class);
        until(() -> view(edit, R.id.abtUpdateCart).getVisibility() == View.VISIBLE);
        assertEquals("UPDATE CART", ((TextView) view(edit, R.id.abtUpdateCart)).getText().toString());
        assertEquals(View.GONE, view(edit, R.id.abtAddToCart).getVisibility());
        CartScreens.pickSlot(edit, 1);
        click(edit, R.id.abtUpdateCart);

        MyCart back = shown(main, MyCart.class);
        assertEquals("Tue 9-11", TestApp.data().getMyCartData().get(0).getAvailability());
        until(() -> CartScreens.row(view(back, R.id.cartItems), lamp.getName()) != null);
        // Removing the only line empties the stored cart, the activity's list and the
        // RecyclerView, which has no children left.
        tap(back, lamp, R.id.atvRemoveBt);
        assertTrue(TestApp.data().getMyCartData().isEmpty());
        assertTrue(main.myCartDataList.isEmpty());
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) view(back, R.id.cartItems)).getChildCount());
    }

    @Test
    public void anEmptyCartSaysSoAndRefusesCheckOut() throws Exception {
        // No items are published, so this buyer's cart starts empty.
        buyer();
        click(CartScreens.top(main), R.id.ccAddToCart);
        MyCart cart = shown(main, MyCart.class);
        assertEquals(View.VISIBLE, view(cart, R.id.atvEmptyCart).getVisibility());
        assertEquals(View.GONE, view(cart, R.id.atvItemsAmount).getVisibility());
        // With nothing in the cart, Check out shows the nocartItem dialog and MyCart stays on top
        // instead of CheckOut.
        click(cart, R.id.abtCheckOut);
        assertEquals(main.getString(R.string.nocartItem), dialog());
        assertFalse(CartScreens.top(main) instanceof com.android.wave_market.fragments.homefragments.CheckOut);
    }
}
