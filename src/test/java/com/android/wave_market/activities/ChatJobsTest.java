/*
 * Plays both sides of a chat in one process. Accounts are made through the backend, and signIn
 * switches users by leaving the previous user's screens and storing the session plus this device's
 * FCM token. The buyer then reaches ChatActivity from the seller's item page in the home feed.
 * Results are checked in Firestore (Chat, messages, ReadStatus, Users), in the backend's recorded
 * pushes, and in the chat list's laid-out rows. Messages from the other side are written straight
 * to Firestore by incoming. Rows are found by their visible texts, so until keeps moving the
 * looper clock forward until layout catches up.
 */
package com.android.wave_market.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.networks.RestClient;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Chat: open a chat from an item, send a text, send a photo, the other user's profile from a message. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /** A fresh account with a name (set through the app's update-profile call). */
    static LoginData user(String first, String last) throws Exception {
        // The new account has an email but no name; the name is set next.
        LoginData login = TestApp.newAccount();
        HashMap<String, String> map = new HashMap<>();
        map.put("first_name", first);
        map.put("last_name", last);
        // The update goes through the app's API with the account's token and must answer "200".
        assertEquals("200", RestClient.getRetrofitBuilder().create(ApiInterface.class).updateProfile(login.getToken(), map).execute().body().getStatusCode());
        // The local copy is updated by hand because the profile is not fetched again. Later steps
        // rely on these names for senderName, chat titles and push titles.
        login.getUser().setFirstName(first);
        login.getUser().setLastName(last);
        return login;
    }

    /** Signs in as LoginPresenter does, the device's FCM token included (Users/{id} in Firestore).
     *  The previous user's screens are left first (one process plays both users' devices). */
    static void signIn(LoginData login) {
        TestApp.leaveAll();
        TestApp.signIn(login);
        // Registration runs asynchronously; the wait below guarantees the Users document exists
        // before the test goes on.
        TestApp.data().getFirebaseTokens(login.getUser().getId(), login.getUser().getFirstName(), login.getUser().getLastName(), login.getUser().getImage());
        TestApp.waitUntil(() -> doc("Users", login.getUser().getId()).exists());
    }

    static DocumentSnapshot doc(String collection, String id) {
        // Reads the task result at once without waiting; callers poll through waitUntil until the
        // data is there.
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    static List<DocumentSnapshot> messages(String chatId) {
        return FirebaseFirestore.getInstance().collection("Chat").document(chatId).collection("messages").get().getResult().getDocuments();
    }

    static Object unread(String userId, String chatId) {
        // Gives null when the ReadStatus document or its "unread" field is missing, so polling
        // keeps going.
        return FirebaseFirestore.getInstance().collection("ReadStatus").document(userId).collection("chats").document(chatId).get().getResult().get("unread");
    }

    static String chatId(LoginData a, LoginData b) {
        // Both numeric ids are ordered, so either user derives the same id; for example ids 7 and
        // 3 give "3_7_1". Non-numeric ids would throw NumberFormatException.
        int x = Integer.parseInt(a.getUser().getId()), y = Integer.parseInt(b.getUser().getId());
        return Math.min(x, y) + "_" + Math.max(x, y) + "_1";
    }

    /** The child view of a list that shows the text (laid out on screen). */
    static View row(RecyclerView list, String text) {
        // Only children currently laid out are searched, with substring matching. A row not yet
        // laid out or scrolled away gives null, so callers wait with until.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.visibleTexts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits, letting time pass for layout and animations, until the condition holds. */
    static void until(BooleanSupplier condition) {
        TestApp.waitUntil(() -> {
            // Unlike waitUntil's plain idle, idleFor moves the looper clock forward 50 ms per
            // poll, so delayed layout and animation work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static Fragment homeTop(Activity main) {
        // get throws NoSuchElementException if no HomeBase fragment is attached to Main.
        HomeBase home = (HomeBase) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeBase).findFirst().get();
        List<Fragment> kids = home.getChildFragmentManager().getFragments();
        // The last fragment in HomeBase's child manager is taken as the page on top.
        return kids.get(kids.size() - 1);
    }

    /** From the home feed: taps the item's tile, waits for its page, taps the message icon. */
    static void tapMessageIconOfItem(Activity main, String itemName) {
        RecyclerView grid = main.findViewById(R.id.itemlist);
        until(() -> row(grid, itemName) != null);
        row(grid, itemName).performClick();
        // The page must have a view and already show the item's name, so the message icon is
        // tapped only after the page has loaded this item.
        until(() -> homeTop(main) instanceof ItemDiscription && homeTop(main).getView() != null
                && TestApp.visibleTexts(homeTop(main).getView()).stream().anyMatch(t -> t.contains(itemName)));
        // The message icon makes Main start the chat screen, which chatAs reads back with next.
        homeTop(main).getView().findViewById(R.id.aivMessageBt).performClick();
    }

    /** Buyer opens a chat from the seller's item; returns the ChatActivity. */
    static ChatActivity openChat(LoginData seller, LoginData buyer, String itemName) throws Exception {
        signIn(seller);
        // Price "5", quantity "1", category "2" and post type "0" (for sale), with one
        // availability entry and no images.
        TestApp.publishItem(seller, itemName, "5", "1", "2", "0", Collections.singletonList("Mon @Hall"));
        return chatAs(buyer, itemName);
    }

    /** The buyer, signed in, opens the chat from the item's page. */
    static ChatActivity chatAs(LoginData buyer, String itemName) throws Exception {
        signIn(buyer);
        Activity main = TestApp.launch();
        tapMessageIconOfItem(main, itemName);
        // A tap that started any other screen would fail here with ClassCastException.
        ChatActivity chat = (ChatActivity) TestApp.next(main);
        // Main is paused and stopped as Android does when the chat covers it.
        TestApp.cover(main);
        return chat;
    }

    /** A text message from {@code sender}'s phone, sent {@code secondsAgo} seconds ago, as the app stores it. */
    static void incoming(String chatId, LoginData sender, String text, long secondsAgo) {
        // document() with no path makes a new random id, which is reused as the message's own id.
        com.google.firebase.firestore.DocumentReference ref = FirebaseFirestore.getInstance().collection("Chat").document(chatId).collection("messages").document();
        // createdAt is in seconds and order in milliseconds. For example, at time T seconds with
        // secondsAgo 5, createdAt is T-5 and order is (T-5)*1000.
        long createdAt = System.currentTimeMillis() / 1000L - secondsAgo;
        MessageModel m = new MessageModel();
        m.setId(ref.getId());
        m.setChatId(chatId);
        m.setSenderId(sender.getUser().getId());
        m.setSenderName(sender.getUser().getFirstName() + " " + sender.getUser().getLastName());
        m.setText(text);
        m.setFileURL("");
        m.setCreatedAt(createdAt);
        m.setUpdatedAt(createdAt);
        m.setOrder(createdAt * 1000L);
        // The write completes asynchronously; callers wait on messages(id) before relying on it.
        ref.set(m);
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messagetextET)).setText(text);
        chat.findViewById(R.id.ivSend).performClick();
    }

    /** Taps the photo button, chooses Gallery and returns the pick that it starts. */
    static Intent pickFromGallery(ChatActivity chat) {
        chat.findViewById(R.id.selectImage).performClick();
        // Item 0 of the chooser dialog's list is Gallery.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // Gallery
        // The gallery pick is recorded as started for a result; tests later answer it with
        // receiveResult.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    static File photo() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // Four bytes only, not a real image; a later check uses this length of 4 to show the
        // stored file is this one.
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[]{1, 2, 3, 4}); }
        return photo;
    }

    @Test
    public void openChatFromItemMakesTheConversation() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        ChatActivity chat = openChat(seller, buyer, "Math book");
        String id = chatId(seller, buyer);
        assertEquals(id, chat.getChatGroupid());
        TestApp.waitUntil(() -> doc("Chat", id).exists());
        Map<String, Object> data = doc("Chat", id).getData();
        // The userExists map keeps the string "true" per user id, not a boolean.
        assertEquals("true", ((Map) data.get("userExists")).get(seller.getUser().getId()));
        assertEquals("true", ((Map) data.get("userExists")).get(buyer.getUser().getId()));
        // The item's id is looked up by name in the backend's items; -1 when absent makes the
        // containsKey check fail.
        String itemId = String.valueOf(backend.BackendServer.items().stream().filter(i -> "Math book".equals(i.get("name").getAsString())).findFirst().map(i -> i.get("item_id").getAsLong()).orElse(-1L));
        assertTrue(((Map) data.get("itemExists")).containsKey(itemId));
        // user1 holds the seller, whose item opened the chat, and user2 the buyer.
        assertEquals("Sam Seller", ((Map) data.get("user1")).get("name"));
        assertEquals("Bea Buyer", ((Map) data.get("user2")).get("name"));
        // The buyer's chat page is titled with the other user's name.
        assertEquals("Sam Seller", ((TextView) chat.findViewById(R.id.pagename)).getText().toString());
    }

    @Test
    public void sendTextStoresShowsPushesAndMarksUnread() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        ChatActivity chat = openChat(seller, buyer, "Desk lamp");
        String id = chatId(seller, buyer);
        // Counted first so the wait below sees a push made by this send.
        int pushesBefore = backend.BackendServer.pushes().size();
        // The surrounding spaces are trimmed before storing, as the text asserted below shows.
        send(chat, "  Is it still there?  ");
        TestApp.waitUntil(() -> messages(id).size() == 1 && backend.BackendServer.pushes().size() > pushesBefore);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        until(() -> row(list, "Is it still there?") != null);
        View row = row(list, "Is it still there?");
        assertTrue(row != null && row.findViewById(R.id.tv_input_text) != null); // my own bubble (chat_input_layout)
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.messagetextET)).getText().toString());
        Map<String, Object> message = messages(id).get(0).getData();
        assertEquals("Is it still there?", message.get("text"));
        assertEquals(buyer.getUser().getId(), message.get("senderId"));
        // The Chat document keeps the last message summary, which is updated after the message
        // itself, so it is polled.
        TestApp.waitUntil(() -> "Is it still there?".equals(((Map) doc("Chat", id).get("message")).get("text")));
        JsonObject push = backend.BackendServer.pushes().get(backend.BackendServer.pushes().size() - 1);
        assertEquals(id, push.getAsJsonObject("data").get("chatId").getAsString());
        assertEquals("chat", push.getAsJsonObject("data").get("typeNotification").getAsString());
        assertEquals("You got a new message from Bea Buyer", push.getAsJsonObject("notification").get("title").getAsString());
        Map<String, Object> sellerTokens = doc("Users", seller.getUser().getId()).getData();
        // The push goes to one of the FCM tokens stored for the seller.
        assertTrue(sellerTokens.get("fcmTokens").toString().contains(push.get("to").getAsString()));
        // The receiver's chat is marked unread and the sender's is not.
        TestApp.waitUntil(() -> Boolean.TRUE.equals(unread(seller.getUser().getId(), id)));
        assertEquals(Boolean.FALSE, unread(buyer.getUser().getId(), id));

        // once the buyer has left the chat, a reply no longer reaches its list
        int shown = list.getAdapter().getItemCount();
        // Destroying the chat screen stops its Firestore listener, so the later write must not
        // reach the adapter.
        TestApp.leaveAll();
        incoming(id, seller, "Yes it is", 0);
        TestApp.waitUntil(() -> messages(id).size() == 2);
        // Gives a still-attached listener time to deliver, so an unchanged count means the
        // listener really stopped.
        TestApp.settle(200);
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void blankTextSendsNothing() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        ChatActivity chat = openChat(seller, buyer, "Blank pen");
        String id = chatId(seller, buyer);
        int pushesBefore = backend.BackendServer.pushes().size();
        send(chat, "");
        // A whitespace-only text is refused just like an empty one.
        send(chat, "    ");
        // Lets any asynchronous write or push settle before asserting that none happened.
        TestApp.settle(300);
        assertEquals(0, messages(id).size());
        assertEquals(pushesBefore, backend.BackendServer.pushes().size());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void sendPhotoShowsPlaceholderThenImage() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        ChatActivity chat = openChat(seller, buyer, "Poster");
        String id = chatId(seller, buyer);
        // Lets the chat finish opening before the photo is picked.
        TestApp.settle(200);
        Intent pick = pickFromGallery(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = photo();
        // Answers the pick as a gallery would, with RESULT_OK and the file's Uri as data.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // before the upload's answer is in: the placeholder row (thumbnail + progress)
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The rows are measured and laid out at a fixed 1080x1600, so the placeholder can be
        // inspected at once, before the upload answers.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        // The newest row is the last child.
        View placeholder = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, placeholder.findViewById(R.id.ccProgressBarImage).getVisibility());
        assertEquals(View.GONE, placeholder.findViewById(R.id.myImage).getVisibility());
        TestApp.waitUntil(() -> messages(id).size() == 1);
        Map<String, Object> message = messages(id).get(0).getData();
        // The stored type is 1 for an image message.
        assertEquals(1L, message.get("type"));
        String url = (String) message.get("fileURL");
        // fileURL must be a file: URI whose file has the photo's 4 bytes.
        assertTrue(url, url.startsWith("file:") && new File(Uri.parse(url).getPath()).length() == 4);
        TestApp.settle(300);
        // Exactly one row: the placeholder is replaced by the image row, not kept beside it.
        assertEquals(1, list.getAdapter().getItemCount());
        View image = list.getChildAt(0);
        assertEquals(View.VISIBLE, image.findViewById(R.id.myImage).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.ccProgressBarImage).getVisibility());
        // Image messages push a fixed text in place of a message body.
        assertEquals("Sent you an image.", backend.BackendServer.pushes().get(backend.BackendServer.pushes().size() - 1).getAsJsonObject("data").get("message").getAsString());
    }

    @Test
    public void messageArrivingWhilePhotoUploadsStaysShown() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        ChatActivity chat = openChat(seller, buyer, "Frame");
        String id = chatId(seller, buyer);
        TestApp.settle(200);
        Intent pick = pickFromGallery(chat);
        File photo = photo();
        // The seller's text, dated 5 seconds back, is written before the photo result is
        // delivered, so it arrives during the upload.
        incoming(id, seller, "Still for sale", 5); // comes in while the photo uploads
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestApp.waitUntil(() -> messages(id).size() == 2);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        TestApp.settle(300);
        // Both the text and the image are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        until(() -> row(list, "Still for sale") != null);
        // No row may still show a progress bar, so the placeholder was resolved even though a
        // message arrived meanwhile.
        for (int i = 0; i < list.getChildCount(); i++) {
            View progress = list.getChildAt(i).findViewById(R.id.ccProgressBarImage);
            assertTrue(progress == null || progress.getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void receivedMessageAvatarOpensSendersProfile() throws Exception {
        LoginData seller = user("Sam", "Seller"), buyer = user("Bea", "Buyer");
        ChatActivity buyerChat = openChat(seller, buyer, "Chair");
        // The buyer writes first, so the seller's chat list has a row to open.
        send(buyerChat, "Hello Sam");
        String id = chatId(seller, buyer);
        TestApp.waitUntil(() -> messages(id).size() == 1);
        // the seller opens the chat from the Messages tab
        signIn(seller);
        // The seller's launch lands on Main, since signIn stored the seller's session.
        Activity main = TestApp.launch();
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab index 2 holds the chat list.
        RecyclerView chats = main.findViewById(R.id.rvChatList);
        until(() -> row(chats, "Hello Sam") != null);
        row(chats, "Hello Sam").findViewById(R.id.front_layout).performClick();
        ChatActivity chat = (ChatActivity) TestApp.next(main);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        until(() -> row(list, "Hello Sam") != null);
        // The avatar on the buyer's received message opens that sender's profile.
        row(list, "Hello Sam").findViewById(R.id.civUserImage).performClick();
        TestApp.settle(300);
        // The profile is shown inside the chat screen's flOtherProfile container, not as a new
        // activity.
        Fragment profile = chat.getSupportFragmentManager().findFragmentById(R.id.flOtherProfile);
        assertTrue(profile instanceof Other_Profile);
        // The profile was opened for the buyer's id.
        assertEquals(buyer.getUser().getId(), profile.getArguments().getString("authorId"));
        // Waits until the profile has loaded and shows the buyer's first name.
        until(() -> TestApp.visibleTexts(profile.getView()).stream().anyMatch(t -> t.contains("Bea")));
    }
}
