/*
 * Bean for one notification record. It has fifteen properties: who triggered it (buyer, follower,
 * chat, sender), what it refers to (order, item, items text), a message, an image, two type fields
 * and a time. Every property has a setter, but time is the only one with a getter.
 */
package com.android.wave_market.models.responsedata.notificationtabdata;

/**
 * One notification of Notification/{myId}/users/{senderId}/notifications (Firestore).
 */
public class NotificationFireBaseModel {

    private String boughtById;

    private String chatId;

    private String followById;

    private String id;

    private String notificationId;

    private String notificationType;

    private String message;

    private String image;

    private String senderId;

    private String senderName;

    private String orderId;

    private String itemId;

    /**
     * items is a single string, not a list.
     */
    private String items;

    /**
     * type is an int beside the string notificationType, and the two are set separately.
     */
    private int type;

    private long time;

    public void setBoughtById(String boughtById) {
        this.boughtById = boughtById;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setFollowById(String followById) {
        this.followById = followById;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
