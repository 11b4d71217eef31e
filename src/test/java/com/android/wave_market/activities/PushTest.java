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

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.FCMService;
import com.android.wave_market.models.responsedata.LoginData;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/** Receiving a chat push: the system notification into the chat, and the in-app alerts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        TestApp.backend();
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
    public void chatPushNotificationOpensTheChat() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        JsonObject push = messageTo(seller, openChat(seller, buyer, "Pencil case"), "Pencil?");
        signIn(seller); // the app is in the background
        deliver(push);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull("no channel for the notification", nm.getNotificationChannel(n.getChannelId()));
        assertEquals("You got a new message from Bea Buyer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pencil?", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Activity splash = ChatJobsTest.open(tap);
        TestApp.settle(2100);
        Activity main = ChatJobsTest.next(splash);
        assertTrue(main instanceof MainActivity);
        ChatActivity chat = (ChatActivity) ChatJobsTest.next(main);
        assertEquals(chatId(seller, buyer), chat.getChatGroupid());
        until(() -> row(chat.findViewById(R.id.recyclerView), "Pencil?") != null);
    }

    @Test
    public void chatPushInMainShowsAlertWhoseOkOpensTheChat() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        JsonObject push = messageTo(seller, openChat(seller, buyer, "Ruler"), "Ruler?");
        signIn(seller);
        Activity main = ChatJobsTest.launch();
        deliver(push);
        Dialog d = alert("Ruler?");
        assertEquals("You got a new message from Bea Buyer", ((TextView) d.findViewById(R.id.atvTitle)).getText().toString());
        d.findViewById(R.id.abtOk).performClick();
        ChatActivity chat = (ChatActivity) ChatJobsTest.next(main);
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
        ChatActivity chat = (ChatActivity) ChatJobsTest.next(ChatJobsTest.open(toMain));
        assertEquals(chatId(seller, ann), chat.getChatGroupid());
    }
}
