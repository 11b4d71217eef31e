package com.android.wave_market.utils;

import com.android.wave_market.R;

/**
 * Addresses, notification types, order statuses and Firestore keys shared by the app.
 */
public class Constants {

    /**
     * Every address points at this machine; the port comes from the "wave.port" setting.
     */
    public static final String BASE_URL = "http://127.0.0.1:" + Integer.getInteger("wave.port", 8089) + "/wave/api/";
    // pushes go through the backend, which holds the FCM server key and sends them for a signed-in user
    public static final String PUSH_URL = BASE_URL + "push/send";
    public static final String STRIPE_URL = "http://127.0.0.1:" + Integer.getInteger("wave.port", 8089) + "/stripe/";

    // notification types (FCM "typeNotification", Firestore itemSelling/followNotification "notificationType")
    public static final String CHATNOTIFICATION = "chat";
    public static final String FOLLOWNOTIFICATION = "follow";
    public static final String CANCELNOTIFICATION = "cancel";
    public static final String BUYERCANCELNOTIFICATION = "buyerCancel";
    public static final String CONFIRMNOTIFICATION = "confirm";
    public static final String PURCHASEDNOTIFICATION = "purchased";

    // order statuses ("2" is an open order)
    public static final String COMPLETEDORDER = "1";
    public static final String CANCELBYSELLERORDER = "3";
    public static final String CANCELORDER = "4";

    // Firestore: messages sub-collection of Chat/{chatId} and the keys of a message document
    public static final String messageNode = "messages";
    public static final String order = "order";
    public static final String status = "status";
    public static final String id = "id";
    public static final String text = "text";
    public static final String senderId = "senderId";
    public static final String chatId = "chatId";
    public static final String type = "type";
    public static final String layoutType = "layoutType";
    public static final String updatedAt = "updatedAt";
    public static final String imageUrl = "fileURL";
    public static final String createdAt = "createdAt";
    public static final String USER_NAME = "senderName";
    public static final String senderPicUrl = "senderPicUrl";
    public static final String recieverName = "recieverName";
    public static final String recieverPicUrl = "recieverPicUrl";

    // Firestore: keys of a Chat/{chatId} document
    public static final String commonHashMapChat_itemExists = "itemExists";
    public static final String commonHashMapChat_userExists = "userExists";
    public static final String commonHashMapChat_createdAt = "createdAt";
    public static final String commonHashMapChat_message = "message";
    public static final String commonHashMapChat_user1 = "user1";
    public static final String commonHashMapChat_user2 = "user2";
    public static final String commonHashMapChat_chatId = "chatId";

    // keys of the chat document's "message" map
    public static final String messagemap_order = "order";
    public static final String messagemap_fileURL = "fileURL";
    public static final String messagemap_text = "text";
    public static final String messagemap_itemSelling = "itemSelling";
    public static final String messagemap_followNotification = "followNotification";

    // keys of the user1/user2 maps
    public static final String userMAps_id = "id";
    public static final String userMAps_name = "name";
    public static final String userMAps_profilePic = "profilePic";

    // keys of the itemSelling map
    public static final String itemsellingMap_notificationType = "notificationType";
    public static final String itemsellingMap_authorId = "authorId";
    public static final String itemsellingMap_senderId = "senderId";
    public static final String itemsellingMap_itemName = "itemName";

    // keys of the followNotification map
    public static final String followNotificationMAp_notificationType = "notificationType";
    public static final String followNotificationMAp_following = "following";
    public static final String followNotificationMAp_follower = "follower";

    /**
     * Drawable ids of the redeem tiles (MyPoints).
     */
    public static final int[] drawable = {R.drawable.dummyimg1, R.drawable.top_dummyimg, R.drawable.dummyimg1,
            R.drawable.top_dummyimg, R.drawable.dummyimg1, R.drawable.top_dummyimg};
}
