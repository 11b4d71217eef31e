/*
 * Bean for one sender row of the notification list: name, image, message text, sender id and
 * creation time. All of them are read-only through getters.
 */
package com.android.wave_market.models.responsedata.notificationtabdata;

/**
 * A sender of notifications, the Firestore document Notification/{myId}/users/{senderId}.
 */
public class NotificationUser {

    private String senderName;

    private String senderImage;

    /**
     * This is a boxed Long, so it is null when no value was set, and unboxing it to a long then
     * throws NullPointerException.
     */
    private Long createdAt;

    private String notificationMsg;

    /**
     * The key is senderID with a capital ID, unlike senderId in the other models.
     */
    private String senderID;

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }

    public String getSenderID() {
        return senderID;
    }
}
