/*
 * Static helpers shared by the screens: input checks, connectivity, time formatting, and the
 * Firestore side of chat read status and notifications. Read status flows both ways.
 * saveMyReadStatus and saveOtherReadStatus write documents through saveReadStatus, while
 * getReadStatus attaches one snapshot listener per signed-in user that mirrors those documents
 * into readCountChats and broadcasts the badge state. saveNotificationdatatofirebase writes a
 * notification row and the chat summary, then marks the chat unread for the receiver through the
 * same write path. User ids pass through plainId wherever they form Firestore paths, so "42.0" and
 * "42" address the same documents.
 */
package com.android.wave_market.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.models.responsedata.profiledata.oderdta.OrderitemsData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Input checks, time formats, the chats' read status and the Firestore notification records.
 * <p>
 * Read status lives in Firestore beside the chats: ReadStatus/{userId}/chats/{chatId} holds
 * {chatId, unread}, where unread true means the user has not read that chat yet. readCountChats is
 * the signed-in user's copy of it (chatId -> Boolean).
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    /**
     * These are the collection, subcollection and field names of the read-status documents.
     * Renaming one leaves documents already written under the old name unread by this code.
     */
    private static final String READ_STATUS = "ReadStatus";
    private static final String READ_STATUS_CHATS = "chats";
    private static final String READ_STATUS_UNREAD = "unread";

    /**
     * chatId -> Boolean, true = unread. Never null.
     */
    public static HashMap<String, Object> readCountChats = new HashMap<>();

    // the user whose read status readCountChats follows
    private static String readStatusUser;

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A password has at least 6 characters and no spaces.
     */
    public static boolean isValidPassword(String password) {
        // For example, "abc123" (6 characters) passes, "abc12" fails on length, and "abc 123"
        // fails for the space. Only the space character is checked, not tabs or other whitespace.
        return password != null && password.length() >= 6 && !password.contains(" ");
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which is reported as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The time of day for today's dates, otherwise the date.
     */
    public static String getTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // Year and day-of-year must both match in the default time zone. The day alone would also
        // match the same date a year earlier.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            // "hh" is a 12-hour clock, so 14:30 prints as "02:30 PM" in an English locale.
            return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(then.getTime());
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(then.getTime());
    }

    /**
     * Date and time of a chat message.
     */
    public static String getDate(long millis) {
        // The long is boxed to a Long, which DateFormat.format(Object) accepts as epoch
        // milliseconds.
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(millis);
    }

    /**
     * Stores the read status of the given chats for this user.
     */
    public static void saveMyReadStatus(String userId, HashMap map) {
        // A null user or map writes nothing.
        if (userId == null || map == null) {
            return;
        }
        // It loops over a copy of the keys, so a change to the map during the loop cannot throw
        // ConcurrentModificationException.
        for (Object key : new ArrayList<Object>(map.keySet())) {
            // Entries with a null or empty key, or a non-Boolean value, are skipped. For example,
            // {"3_7_1": false, "": true, "5_9_1": "yes"} writes only the first.
            if (key != null && !TextUtils.isEmpty(key.toString()) && map.get(key) instanceof Boolean) {
                // Each chat is a separate write with no batch, so some may fail while others
                // succeed.
                saveReadStatus(userId, key.toString(), (Boolean) map.get(key));
            }
        }
    }

    /**
     * Marks the chat unread for the other user.
     */
    public static void saveOtherReadStatus(String otherUserId, String chatId) {
        // A null user or an empty chat id writes nothing.
        if (otherUserId == null || TextUtils.isEmpty(chatId)) {
            return;
        }
        // This always writes unread = true. Marking a chat read goes only through
        // saveMyReadStatus.
        saveReadStatus(otherUserId, chatId, true);
    }

    private static void saveReadStatus(String userId, String chatId, boolean unread) {
        HashMap<String, Object> status = new HashMap<>();
        status.put(Constants.chatId, chatId);
        status.put(READ_STATUS_UNREAD, unread);
        // set() replaces the whole document. Failures are only logged, and readCountChats is not
        // touched here; it changes only through the listener in getReadStatus.
        readStatusChats(userId).document(chatId).set(status).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w(TAG, "read status not saved", e);
            }
        });
    }

    private static CollectionReference readStatusChats(String userId) {
        // plainId runs on the user id here, so a caller passing "42.0" and one passing "42" write
        // the same document.
        return FirebaseFirestore.getInstance().collection(READ_STATUS).document(plainId(userId)).collection(READ_STATUS_CHATS);
    }

    /**
     * Loads this user's unread chats into readCountChats, keeps them up to date, and sends
     * "readStatusBroadcast" with "setBadge" (true when some chat is unread) on every change.
     */
    public static void getReadStatus(String userId, Context context) {
        // A null user attaches nothing and sends no broadcast.
        if (userId == null) {
            return;
        }
        // The listener outlives the calling screen, so it keeps the application context rather
        // than the caller's.
        final Context appContext = context.getApplicationContext();
        final String user = plainId(userId);
        // For the same user, no second listener is attached. Posting defers the broadcast until
        // the caller's current main-thread work ends, so a receiver registered just after this
        // call also gets it.
        if (user.equals(readStatusUser)) {
            // already followed: tell the (re)registered receivers the current state
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendReadStatusBroadcast(appContext);
                }
            });
            return;
        }
        // Switching users leaves the previous listener attached. Its events are then dropped by
        // the user check in onEvent.
        readStatusUser = user;
        // Clearing first keeps the previous user's chats out of the new user's badge.
        readCountChats.clear();
        // The first snapshot reports every existing document as an ADDED change, so a single event
        // fills the map.
        readStatusChats(user).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                // On an error or a null snapshot, the map keeps its last contents and no broadcast
                // is sent.
                if (e != null || snapshots == null) {
                    Log.w(TAG, "read status listen failed", e);
                    return;
                }
                // a listener of a previous user
                if (!user.equals(readStatusUser)) {
                    return;
                }
                // Only the changed documents are applied, so the map is updated incrementally
                // rather than rebuilt.
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    Map<String, Object> data = dc.getDocument().getData();
                    // The map key comes from the chatId field, not the document id, and documents
                    // without that field are ignored.
                    Object chatId = data.get(Constants.chatId);
                    if (chatId == null) {
                        continue;
                    }
                    if (dc.getType() == DocumentChange.Type.REMOVED) {
                        readCountChats.remove(chatId.toString());
                    } else {
                        // Anything but Boolean true is stored as false, so a missing unread field
                        // or the string "true" counts as read.
                        readCountChats.put(chatId.toString(), Boolean.TRUE.equals(data.get(READ_STATUS_UNREAD)));
                    }
                }
                // This broadcasts after each accepted snapshot, even when none of its changes had
                // a chatId.
                sendReadStatusBroadcast(appContext);
            }
        });
    }

    private static void sendReadStatusBroadcast(Context context) {
        // An empty map or all-false values give false, which clears the badge.
        boolean unread = false;
        for (Object value : readCountChats.values()) {
            if (Boolean.TRUE.equals(value)) {
                unread = true;
                break;
            }
        }
        Intent intent = new Intent("readStatusBroadcast");
        // MainActivity registers its receiver NOT_EXPORTED, so the broadcast names this app
        intent.setPackage(context.getPackageName());
        // Receivers read the boolean extra "setBadge".
        intent.putExtra("setBadge", unread);
        context.sendBroadcast(intent);
    }

    /**
     * Writes a notification (order or follow) between two users where the chat screens read it: a
     * notification row (layoutType 1) in their chat's messages, and the chat document's "message"
     * summary with itemSelling / followNotification. The chat document is created when missing, and
     * the chat is marked unread for the receiver.
     */
    public static void saveNotificationdatatofirebase(MessageModel model, String receiverId, String senderId, String notificationType, Context context, ArrayList<OrderitemsData> orderitemsData) {
        // A null model or user id writes nothing.
        if (model == null || receiverId == null || senderId == null) {
            return;
        }
        final String receiver = plainId(receiverId);
        final String sender = plainId(senderId);
        // For example, receiver "42.0" and sender "7" become "42" and "7". Since 42 > 7, the chat
        // id is "7_42_1".
        final String chatId = chatId(receiver, sender);
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        // A map the model already holds is reused, not copied, so the caller's itemSelling map
        // gains the item-name entry too.
        HashMap<String, Object> itemSelling = model.getItemSelling() != null ? model.getItemSelling() : new HashMap<String, Object>();
        HashMap<String, Object> followNotification = model.getFollowNotification() != null ? model.getFollowNotification() : new HashMap<String, Object>();
        // This applies only to order notifications. A follow notification (empty itemSelling) or
        // one that already names its item is left as is.
        if (!itemSelling.isEmpty() && itemSelling.get(Constants.itemsellingMap_itemName) == null && orderitemsData != null && !orderitemsData.isEmpty()) {
            // name the ordered items when the caller gave no name
            StringBuilder names = new StringBuilder();
            for (OrderitemsData item : orderitemsData) {
                if (item.getOrder_item_name() != null) {
                    // For example, orders named "Lamp", null and "Desk" give "Lamp, Desk". If
                    // every name is null, the stored name is "".
                    names.append(names.length() > 0 ? ", " : "").append(item.getOrder_item_name());
                }
            }
            itemSelling.put(Constants.itemsellingMap_itemName, names.toString());
        }
        // Empty data is still written; the condition is only logged.
        if (itemSelling.isEmpty() && followNotification.isEmpty()) {
            Log.w(TAG, "notification " + notificationType + " without itemSelling or followNotification data");
        }
        model.setItemSelling(itemSelling);
        model.setFollowNotification(followNotification);
        // Zero counts as unset. The chosen time also becomes the summary's order, keeping the row
        // and the summary in step.
        if (model.getOrder() == 0) {
            model.setOrder(System.currentTimeMillis());
        }

        // the notification row in the chat
        DocumentReference messageRef = db.collection("Chat").document(chatId).collection(Constants.messageNode).document();
        model.setId(messageRef.getId());
        model.setChatId(chatId);
        // Layout type 1 marks the row as a notification for the chat screens.
        model.setLayoutType(1);
        // A sender id set by the caller is kept; otherwise the normalized sender is used.
        if (model.getSenderId() == null) {
            model.setSenderId(sender);
        }
        if (model.getFileURL() == null) {
            model.setFileURL("");
        }
        if (model.getText() == null) {
            model.setText("");
        }
        // The write is not awaited. The summary update below runs whatever its outcome.
        messageRef.set(model).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w(TAG, "notification message not saved", e);
            }
        });

        // the chat's summary
        final HashMap<String, Object> message = new HashMap<>();
        message.put(Constants.messagemap_order, model.getOrder());
        message.put(Constants.messagemap_text, model.getText());
        // The summary always stores an empty fileURL, even when the model has one.
        message.put(Constants.messagemap_fileURL, "");
        message.put(Constants.messagemap_itemSelling, itemSelling);
        message.put(Constants.messagemap_followNotification, followNotification);

        // user1 is the receiver and user2 the sender, matching the argument order. A null name or
        // picture becomes "".
        final HashMap<String, Object> user1 = new HashMap<>();
        user1.put(Constants.userMAps_id, receiver);
        user1.put(Constants.userMAps_name, model.getRecieverName() == null ? "" : model.getRecieverName());
        user1.put(Constants.userMAps_profilePic, model.getRecieverPicUrl() == null ? "" : model.getRecieverPicUrl());
        final HashMap<String, Object> user2 = new HashMap<>();
        user2.put(Constants.userMAps_id, sender);
        user2.put(Constants.userMAps_name, model.getSenderName() == null ? "" : model.getSenderName());
        user2.put(Constants.userMAps_profilePic, model.getSenderPicUrl() == null ? "" : model.getSenderPicUrl());

        final DocumentReference chatRef = db.collection("Chat").document(chatId);
        // The chat is read first to choose between updating the summary and creating the whole
        // document.
        chatRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot document) {
                if (document != null && document.exists()) {
                    // update() changes only the message field, so the stored user names, pictures
                    // and createdAt of an existing chat are not refreshed.
                    chatRef.update(Constants.commonHashMapChat_message, message);
                } else {
                    HashMap<String, Object> userExists = new HashMap<>();
                    // Each participant maps to the string "true", not a boolean.
                    userExists.put(receiver, "true");
                    userExists.put(sender, "true");

                    HashMap<String, Object> chat = new HashMap<>();
                    chat.put(Constants.commonHashMapChat_itemExists, new HashMap<String, Object>());
                    chat.put(Constants.commonHashMapChat_userExists, userExists);
                    chat.put(Constants.commonHashMapChat_createdAt, System.currentTimeMillis());
                    chat.put(Constants.commonHashMapChat_message, message);
                    chat.put(Constants.commonHashMapChat_user1, user1);
                    chat.put(Constants.commonHashMapChat_user2, user2);
                    chat.put(Constants.commonHashMapChat_chatId, chatId);
                    // set() creates the chat with both users, the summary, an empty itemExists map
                    // and the creation time. Its result is not observed.
                    chatRef.set(chat);
                }
                // This runs once the read succeeds, in both branches, without waiting for the
                // update or set. If the read fails, neither the summary nor the unread mark is
                // written.
                saveOtherReadStatus(receiver, chatId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w(TAG, "chat document not read", e);
            }
        });
    }

    /**
     * "42.0" and "42" both give "42"; other text stays as it is.
     */
    private static String plainId(String id) {
        try {
            // For example, "42.0" → 42.0 → "42", " 7 " → "7", and "42.9" truncates to "42".
            // "3000000000" is clamped by the int conversion to "2147483647".
            return String.valueOf(Double.valueOf(id.trim()).intValue());
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc", is only trimmed. A null id throws
            // NullPointerException from trim(), so callers check for null first.
            return id.trim();
        }
    }

    /**
     * The chat id of two users, as ChatActivity forms it: "<lower>_<higher>_1".
     */
    private static String chatId(String userA, String userB) {
        try {
            // The comparison is numeric, so "9" and "10" give "9_10_1", where a string comparison
            // would put "10" first. Equal ids give "9_9_1".
            if (Long.parseLong(userA) > Long.parseLong(userB)) {
                return userB + "_" + userA + "_1";
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "user ids are not numbers: " + userA + ", " + userB);
        }
        // When either id is not a number, the arguments keep their given order, so the caller's
        // order then decides the chat id.
        return userA + "_" + userB + "_1";
    }

    /**
     * A callback taking an int position and a boolean; CommonUtils itself never calls it.
     */
    public interface GetInnerProfileFragementsPos {
        void setInnerfragPos(int pos, boolean b);
    }
}
