package com.android.wave_market.activities;

import static com.android.wave_market.activities.ChatJobsTest.chatAs;
import static com.android.wave_market.activities.ChatJobsTest.chatId;
import static com.android.wave_market.activities.ChatJobsTest.openChat;
import static com.android.wave_market.activities.ChatJobsTest.row;
import static com.android.wave_market.activities.ChatJobsTest.send;
import static com.android.wave_market.activities.ChatJobsTest.signIn;
import static com.android.wave_market.activities.ChatJobsTest.unread;
import static com.android.wave_market.activities.ChatJobsTest.until;
import static com.android.wave_market.activities.ChatJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.FCMService;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.order.OrderItems;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.payment.PlacedItem;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.Constants;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Receiving a push: the system notification into the chat, profile or order, and the in-app alerts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /** Hands a push the app sent (as the push stand-in recorded it) to FCMService, as FCM delivers it. */
    static void deliver(JsonObject push) {
        Bundle b = new Bundle();
        for (Map.Entry<String, JsonElement> e : push.getAsJsonObject("data").entrySet()) b.putString(e.getKey(), e.getValue().getAsString());
        b.putString("gcm.n.title", push.getAsJsonObject("notification").get("title").getAsString());
        b.putString("gcm.n.body", push.getAsJsonObject("notification").get("body").getAsString());
        b.putString("gcm.n.e", "1");
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    /** The buyer writes to the seller; returns the push the app sent for it. */
    static JsonObject messageTo(LoginData seller, ChatActivity buyerChat, String text) {
        int before = backend.BackendServer.pushes().size();
        send(buyerChat, text);
        until(() -> backend.BackendServer.pushes().size() > before);
        return backend.BackendServer.pushes().get(backend.BackendServer.pushes().size() - 1);
    }

    static Dialog alert(String message) {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.atvTextMessage)).getText().toString());
        return d;
    }

    @Test
    public void chatPushNotificationsEachOpenTheirOwnChat() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer"), carl = user("Cal", "Cole");
        JsonObject push = messageTo(seller, openChat(seller, buyer, "Pencil case"), "Pencil?");
        JsonObject older = messageTo(seller, chatAs(carl, "Pencil case"), "Case too?");
        signIn(seller); // the app is in the background
        deliver(older);
        TestApp.settle(100);
        deliver(push);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertNotNull("no channel for the notification", nm.getNotificationChannel(n.getChannelId()));
            boolean fromBea = "You got a new message from Bea Buyer".equals(n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(fromBea ? "Pencil?" : "Case too?", n.extras.getString(Notification.EXTRA_TEXT));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
            Activity splash = TestApp.start(tap);
            TestApp.settle(2100);
            Activity main = TestApp.next(splash);
            assertTrue(main instanceof MainActivity);
            ChatActivity chat = (ChatActivity) TestApp.next(main);
            assertEquals(chatId(seller, fromBea ? buyer : carl), chat.getChatGroupid());
            until(() -> row(chat.findViewById(R.id.recyclerView), fromBea ? "Pencil?" : "Case too?") != null);
            TestApp.leaveAll();
        }
    }

    @Test
    public void olderChatPushStillOpensTheChatAfterAFollowPushFromTheSamePerson() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        JsonObject chatPush = messageTo(seller, openChat(seller, buyer, "Pencil case"), "Pencil?");
        JsonObject data = new JsonObject(), notification = new JsonObject(), followPush = new JsonObject();
        data.addProperty("chatId", chatId(seller, buyer)); // a follow push carries the two users' chat id
        data.addProperty("sentBy", buyer.getUser().getId());
        data.addProperty("typeNotification", Constants.FOLLOWNOTIFICATION);
        data.addProperty("message", "Bea Buyer has started following you");
        notification.addProperty("title", "Wave Market");
        notification.addProperty("body", data.get("message").getAsString());
        followPush.add("data", data);
        followPush.add("notification", notification);
        signIn(seller); // the app is in the background
        deliver(chatPush);
        TestApp.settle(100);
        deliver(followPush);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification older = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "Pencil?".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        Activity splash = TestApp.start(shadowOf(older.contentIntent).getSavedIntent());
        TestApp.settle(2100);
        ChatActivity chat = (ChatActivity) TestApp.next(TestApp.next(splash));
        assertEquals(chatId(seller, buyer), chat.getChatGroupid());
    }

    @Test
    public void chatPushInMainShowsAlertWhoseOkOpensTheChat() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        JsonObject push = messageTo(seller, openChat(seller, buyer, "Ruler"), "Ruler?");
        signIn(seller);
        Activity main = TestApp.launch();
        deliver(push);
        Dialog d = alert("Ruler?");
        assertEquals("You got a new message from Bea Buyer", ((TextView) d.findViewById(R.id.atvTitle)).getText().toString());
        d.findViewById(R.id.abtOk).performClick();
        ChatActivity chat = (ChatActivity) TestApp.next(main);
        assertEquals(chatId(seller, buyer), chat.getChatGroupid());
        until(() -> Boolean.FALSE.equals(unread(seller.getUser().getId(), chatId(seller, buyer))));
    }

    @Test
    public void chatPushInAnotherChatShowsAlertWhoseOkGoesToThatChat() throws Exception {
        LoginData seller = user("Sam", "Seller"), ann = user("Ann", "A"), carl = user("Carl", "C");
        signIn(seller);
        TestApp.publishItem(seller, "Stapler", "4", "1", "1", "0", Collections.singletonList("Thu @Lab"));
        JsonObject push = messageTo(seller, chatAs(ann, "Stapler"), "Ann here");
        signIn(carl);
        TestApp.publishItem(carl, "Glue", "1", "1", "1", "0", Collections.singletonList("Thu @Lab"));
        ChatActivity carlChat = chatAs(seller, "Glue"); // the seller is in a chat opened from an item (type 0)
        deliver(push);
        alert("Ann here").findViewById(R.id.abtOk).performClick();
        Intent toMain = shadowOf(carlChat).getNextStartedActivity();
        assertEquals(chatId(seller, ann), toMain.getStringExtra("chatId"));
        assertEquals(1, toMain.getIntExtra("type", -1));
        ChatActivity chat = (ChatActivity) TestApp.next(TestApp.start(toMain));
        assertEquals(chatId(seller, ann), chat.getChatGroupid());
    }

    /** The only system notification posted; its tap goes through SplashActivity into MainActivity. */
    static MainActivity tapTheNotification(String text) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Wave Market", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        Activity splash = TestApp.start(shadowOf(n.contentIntent).getSavedIntent());
        TestApp.settle(2100);
        return (MainActivity) TestApp.next(splash);
    }

    static Fragment profileTop(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileBase) return f.getChildFragmentManager().findFragmentById(R.id.profilecontainer);
        }
        return null;
    }

    @Test
    public void followPushNotificationOpensTheFollowersProfile() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        signIn(seller);
        TestApp.publishItem(seller, "Lamp", "5", "1", "4", "0", Collections.singletonList("Mon @Hall"));
        signIn(buyer); // the follower opens the seller's profile from the item page and follows
        Activity buyerMain = TestApp.launch();
        RecyclerView items = buyerMain.findViewById(R.id.itemlist);
        until(() -> row(items, "Lamp") != null);
        row(items, "Lamp").performClick();
        until(() -> ChatJobsTest.homeTop(buyerMain) instanceof ItemDiscription
                && TestApp.visibleTexts(ChatJobsTest.homeTop(buyerMain).getView()).stream().anyMatch(t -> t.contains("sam seller")));
        ChatJobsTest.homeTop(buyerMain).getView().findViewById(R.id.atvPostedBy).performClick();
        until(() -> ChatJobsTest.homeTop(buyerMain) instanceof Other_Profile && ChatJobsTest.homeTop(buyerMain).getView() != null
                && "FOLLOW".equals(((TextView) ChatJobsTest.homeTop(buyerMain).getView().findViewById(R.id.atvFollowBt)).getText().toString()));
        int before = backend.BackendServer.pushes().size();
        ChatJobsTest.homeTop(buyerMain).getView().findViewById(R.id.atvFollowBt).performClick();
        until(() -> backend.BackendServer.pushes().size() > before);
        JsonObject push = backend.BackendServer.pushes().get(backend.BackendServer.pushes().size() - 1);
        assertEquals(Constants.FOLLOWNOTIFICATION, push.getAsJsonObject("data").get("typeNotification").getAsString());

        signIn(seller); // the seller's app is in the background
        deliver(push);
        MainActivity main = tapTheNotification("Bea Buyer has started following you");
        until(() -> ChatJobsTest.homeTop(main) instanceof Other_Profile && ChatJobsTest.homeTop(main).getView() != null
                && "Bea Buyer".equals(((TextView) ChatJobsTest.homeTop(main).getView().findViewById(R.id.atvUserName)).getText().toString()));
        assertEquals(buyer.getUser().getId(), ChatJobsTest.homeTop(main).getArguments().getString("authorId"));
    }

    /** An order of the seller's item placed by the buyer with the call CheckOut makes, and the push CheckOut.notification sends for it. */
    static JsonObject purchasedPush(LoginData seller, LoginData buyer, String itemName) throws Exception {
        signIn(seller);
        long itemId = TestApp.publishItem(seller, itemName, "12.5", "2", "4", "0", Collections.singletonList("Mon 10am")).getItem_id();
        PlacedItem line = new PlacedItem();
        line.setId(itemId);
        line.setPrice("12.5");
        line.setPickup("");
        line.setQuantity("1");
        ArrayList<PlacedItem> lines = new ArrayList<>(Collections.singletonList(line));
        HashMap<String, Object> map = new HashMap<>();
        map.put("paymentIdentifier", "");
        map.put("items", new Gson().toJson(lines));
        map.put("paymentMode", 0);
        map.put("transaction_Id", "Cash");
        String orderId = RestClient.getRetrofitBuilder().create(ApiInterface.class).placeOrder(buyer.getToken(), map).execute().body()
                .toResponseModel(PlacedOrderList.class).getPlacedOrderData().get(0).getOrder_id();
        JsonObject data = new JsonObject(), notification = new JsonObject(), push = new JsonObject();
        data.addProperty("chatId", chatId(seller, buyer));
        data.addProperty("sentBy", buyer.getUser().getId());
        data.addProperty("order_id", orderId);
        data.addProperty("typeNotification", Constants.PURCHASEDNOTIFICATION);
        data.addProperty("message", "Bea Buyer  has placed order for your items  " + itemName);
        notification.addProperty("title", "Wave Market");
        notification.addProperty("body", data.get("message").getAsString());
        push.add("data", data);
        push.add("notification", notification);
        return push;
    }

    static OrderItems orderItemsShowing(Activity main, String itemName) {
        until(() -> profileTop(main) instanceof OrderItems && profileTop(main).getView() != null
                && TestApp.visibleTexts(profileTop(main).getView()).contains(itemName));
        return (OrderItems) profileTop(main);
    }

    @Test
    public void purchasedPushNotificationOpensTheOrdersItems() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        JsonObject push = purchasedPush(seller, buyer, "Desk lamp");
        String orderId = push.getAsJsonObject("data").get("order_id").getAsString();
        assertEquals(seller.getUser().getId(), backend.BackendServer.orders().stream().filter(o -> o.get("order_id").getAsString().equals(orderId))
                .findFirst().get().get("seller_id").getAsString());
        deliver(push);
        MainActivity main = tapTheNotification("Bea Buyer  has placed order for your items  Desk lamp");
        OrderItems items = orderItemsShowing(main, "Desk lamp");
        assertEquals(3, main.viewPager.getCurrentItem());
        assertEquals(orderId, items.getArguments().getString("orderId"));
    }

    @Test
    public void purchasedPushInMainShowsAlertWhoseOkOpensTheOrdersItems() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        JsonObject push = purchasedPush(seller, buyer, "Chair");
        Activity main = TestApp.launch();
        deliver(push);
        alert("Bea Buyer  has placed order for your items  Chair").findViewById(R.id.abtOk).performClick();
        OrderItems items = orderItemsShowing(main, "Chair");
        assertEquals(push.getAsJsonObject("data").get("order_id").getAsString(), items.getArguments().getString("orderId"));
    }
}
