package com.android.wave_market.activities;

import static com.android.wave_market.activities.ChatJobsTest.chatAs;
import static com.android.wave_market.activities.ChatJobsTest.chatId;
import static com.android.wave_market.activities.ChatJobsTest.messages;
import static com.android.wave_market.activities.ChatJobsTest.row;
import static com.android.wave_market.activities.ChatJobsTest.send;
import static com.android.wave_market.activities.ChatJobsTest.signIn;
import static com.android.wave_market.activities.ChatJobsTest.unread;
import static com.android.wave_market.activities.ChatJobsTest.until;
import static com.android.wave_market.activities.ChatJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.adapters.notificationadapter.NotificationAdapter;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.homefragments.MessageChatRoom;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.dashboarddata.message.ChatGroupModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Messages tab (my chats, unread badges) and the chats about my item (MessageChatRoom). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    static boolean badge(View row) {
        return row.findViewById(R.id.aivNotiBadge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myChatsNewestFirstWithUnreadBadges() throws Exception {
        LoginData seller = user("Sam", "Seller"), ann = user("Ann", "Early"), carl = user("Carl", "Late");
        signIn(seller);
        TestApp.publishItem(seller, "Red kettle", "7", "1", "3", "0", Collections.singletonList("Tue @Lab"));
        ChatActivity first = chatAs(ann, "Red kettle");
        send(first, "First hi");
        until(() -> messages(chatId(seller, ann)).size() == 1);
        TestApp.settle(1100); // a later second for the next message's order
        ChatActivity second = chatAs(carl, "Red kettle");
        send(second, "Second hi");
        until(() -> messages(chatId(seller, carl)).size() == 1);

        signIn(seller);
        Activity main = TestApp.launch();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        RecyclerView chats = main.findViewById(R.id.rvChatList);
        until(() -> row(chats, "First hi") != null && row(chats, "Second hi") != null);
        List<String> texts = TestApp.visibleTexts(chats);
        assertTrue(texts.indexOf("Second hi") < texts.indexOf("First hi"));
        assertTrue(TestApp.visibleTexts(row(chats, "Second hi")).contains("Carl Late"));
        assertTrue(TestApp.visibleTexts(row(chats, "First hi")).contains("Ann Early"));
        View tabBadge = tabs.getTabAt(2).getCustomView().findViewById(R.id.aivNotiBadge);
        until(() -> badge(row(chats, "First hi")) && badge(row(chats, "Second hi")) && tabBadge.getVisibility() == View.VISIBLE);

        row(chats, "Second hi").findViewById(R.id.front_layout).performClick();
        ChatActivity chat = (ChatActivity) TestApp.next(main);
        assertEquals(chatId(seller, carl), chat.getChatGroupid());
        until(() -> row(chat.findViewById(R.id.recyclerView), "Second hi") != null);
        until(() -> Boolean.FALSE.equals(unread(seller.getUser().getId(), chatId(seller, carl))));
        until(() -> !badge(row(chats, "Second hi")) && badge(row(chats, "First hi")) && tabBadge.getVisibility() == View.VISIBLE);
        send(chat, "Still here");
        until(() -> row(chats, "Still here") != null);
        assertFalse(badge(row(chats, "Still here"))); // my own reply leaves my chat read

        row(chats, "First hi").findViewById(R.id.front_layout).performClick();
        TestApp.next(main);
        until(() -> Boolean.FALSE.equals(unread(seller.getUser().getId(), chatId(seller, ann))));
        assertEquals(Boolean.FALSE, unread(seller.getUser().getId(), chatId(seller, carl)));
        until(() -> !badge(row(chats, "First hi")) && tabBadge.getVisibility() == View.GONE);
    }

    @Test
    public void deleteTappedTwiceQuicklyRemovesOnlyThatChat() throws Exception {
        LoginData seller = user("Sam", "Seller"), ann = user("Ann", "Early"), carl = user("Carl", "Late");
        signIn(seller);
        TestApp.publishItem(seller, "Red kettle", "7", "1", "3", "0", Collections.singletonList("Tue @Lab"));
        send(chatAs(ann, "Red kettle"), "First hi");
        send(chatAs(carl, "Red kettle"), "Second hi");
        until(() -> messages(chatId(seller, ann)).size() == 1 && messages(chatId(seller, carl)).size() == 1);

        signIn(seller);
        Activity main = TestApp.launch();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView chats = main.findViewById(R.id.rvChatList);
        until(() -> row(chats, "First hi") != null && row(chats, "Second hi") != null);
        View delete = row(chats, "First hi").findViewById(R.id.delete_layout);
        delete.performClick();
        delete.performClick(); // the second tap comes before the list is laid out again
        until(() -> row(chats, "First hi") == null);
        TestApp.settle(300);
        assertEquals(1, chats.getAdapter().getItemCount());
        assertTrue(row(chats, "Second hi") != null);
        assertFalse(ChatJobsTest.doc("Chat", chatId(seller, ann)).exists());
        assertTrue(ChatJobsTest.doc("Chat", chatId(seller, carl)).exists());
    }

    static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void recycledChatRowDropsTheLastChatsTimeAndText() throws Exception {
        LoginData seller = user("Sam", "Seller");
        signIn(seller);
        Activity main = TestApp.launch();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RecyclerView chats = main.findViewById(R.id.rvChatList);
        until(() -> chats.getAdapter() != null);
        Fragment base = ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MsgAndNotificationBase).findFirst().get();
        ChatGroupModel photo = new ChatGroupModel(), fresh = new ChatGroupModel();
        photo.setUser1(map("id", seller.getUser().getId(), "name", "Sam Seller"));
        photo.setUser2(map("id", "901", "name", "Ann Early"));
        photo.setMessage(map("order", System.currentTimeMillis(), "text", "", "fileURL", "http://localhost/p.jpg"));
        fresh.setUser1(map("id", seller.getUser().getId(), "name", "Sam Seller"));
        fresh.setUser2(map("id", "902", "name", "Carl Late")); // a chat with no message yet
        NotificationAdapter adapter = new NotificationAdapter(base.getChildFragmentManager().getFragments().get(0),
                new ArrayList<>(Arrays.asList(photo, fresh)), seller.getUser().getId());
        NotificationAdapter.ViewHolder row = adapter.createViewHolder(chats, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("photo", text(row, R.id.atvMessage));
        adapter.bindViewHolder(row, 1); // the same row, recycled
        assertEquals("Carl Late", text(row, R.id.atvUserName));
        assertEquals("", text(row, R.id.atvMessage));
        assertEquals("", text(row, R.id.atvTime));
        assertEquals(View.GONE, row.itemView.findViewById(R.id.aivMessage).getVisibility());
    }

    @Test
    public void chatsAboutMyItemOnly() throws Exception {
        LoginData seller = user("Sam", "Seller"), ann = user("Ann", "Asker"), carl = user("Carl", "Other");
        signIn(seller);
        TestApp.publishItem(seller, "Blue globe", "9", "1", "3", "0", Collections.singletonList("Wed @Hall"));
        TestApp.publishItem(seller, "Green mug", "2", "1", "3", "0", Collections.singletonList("Wed @Hall"));
        send(chatAs(ann, "Blue globe"), "Globe still free?");
        send(chatAs(carl, "Green mug"), "Mug please");
        until(() -> messages(chatId(seller, ann)).size() == 1 && messages(chatId(seller, carl)).size() == 1);

        signIn(seller);
        Activity main = TestApp.launch();
        ChatJobsTest.tapMessageIconOfItem(main, "Blue globe");
        until(() -> ChatJobsTest.homeTop(main) instanceof MessageChatRoom && ChatJobsTest.homeTop(main).getView() != null);
        RecyclerView chats = ChatJobsTest.homeTop(main).getView().findViewById(R.id.rvChatList);
        until(() -> row(chats, "Globe still free?") != null);
        TestApp.settle(300);
        assertNull(row(chats, "Mug please"));
        assertEquals(1, chats.getAdapter().getItemCount());
        assertTrue(TestApp.visibleTexts(row(chats, "Globe still free?")).contains("Ann Asker"));
        until(() -> badge(row(chats, "Globe still free?")));

        row(chats, "Globe still free?").performClick();
        ChatActivity chat = (ChatActivity) TestApp.next(main);
        assertEquals(chatId(seller, ann), chat.getChatGroupid());
        until(() -> Boolean.FALSE.equals(unread(seller.getUser().getId(), chatId(seller, ann))));
        until(() -> !badge(row(chats, "Globe still free?")));
    }

    @Test
    public void chatsAboutMyItemListedOnceAfterComingBack() throws Exception {
        LoginData seller = user("Sam", "Seller"), ann = user("Ann", "Asker");
        signIn(seller);
        Items globe = TestApp.publishItem(seller, "Blue globe", "9", "1", "3", "0", Collections.singletonList("Wed @Hall"));
        send(chatAs(ann, "Blue globe"), "Globe still free?");
        until(() -> messages(chatId(seller, ann)).size() == 1);

        signIn(seller);
        Activity main = TestApp.launch();
        ChatJobsTest.tapMessageIconOfItem(main, "Blue globe");
        until(() -> ChatJobsTest.homeTop(main) instanceof MessageChatRoom && ChatJobsTest.homeTop(main).getView() != null);
        MessageChatRoom room = (MessageChatRoom) ChatJobsTest.homeTop(main);
        until(() -> room.getChatListAdapter().getItemCount() == 1);
        // another page opens over the chats, as a follow notification does, and the user comes back
        ((HomeBase) room.getParentFragment()).replaceFragment(new Homepage(), R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        until(() -> room.getView() == null);
        main.onBackPressed();
        until(() -> room.getView() != null);
        RecyclerView chats = room.getView().findViewById(R.id.rvChatList);
        until(() -> row(chats, "Globe still free?") != null);
        TestApp.settle(300);
        assertEquals(1, chats.getAdapter().getItemCount());

        // another buyer's chat about the globe arrives from their phone
        Map<String, Object> other = new HashMap<>(ChatJobsTest.doc("Chat", chatId(seller, ann)).getData());
        HashMap<String, Object> message = new HashMap<>((Map<String, Object>) other.get("message"));
        message.put("text", "Is it round?");
        other.put("message", message);
        other.put("chatId", "another-buyer");
        other.put("itemExists", new HashMap<>(Collections.singletonMap(String.valueOf(globe.getItem_id()), "true")));
        FirebaseFirestore.getInstance().collection("Chat").document("another-buyer").set(other);
        until(() -> row(chats, "Is it round?") != null);
        TestApp.settle(300);
        assertEquals(2, chats.getAdapter().getItemCount());
    }
}
