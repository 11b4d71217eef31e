/*
 * Bean for a chat message: Firestore builds it through the no-argument constructor and setters,
 * and writes it from the getters. CommonUtils.saveNotificationdatatofirebase completes one as a
 * notification row, filling in id, chatId, layoutType, order and empty defaults. It also copies
 * the sender and receiver names and pictures into the chat's user maps. itemSelling and
 * followNotification carry the payload of order and follow notifications.
 */
package com.android.wave_market.models.responsedata.dashboarddata.message;

import java.util.HashMap;

/**
 * A chat message, the Firestore document Chat/{chatId}/messages/{id}. The property names are the Firestore keys of Constants.
 */
public class MessageModel {

    private String senderName;

    /**
     * CommonUtils turns a null text or fileURL into an empty string before writing a notification
     * row. The chat summary copies text but always stores an empty fileURL.
     */
    private String text;

    /**
     * This field is public and also has a getter and setter. CommonUtils fills it with the
     * normalized sender id only when it is still null.
     */
    public String senderId;

    private String chatId;

    private long createdAt;

    private long updatedAt;

    private int type;

    /**
     * CommonUtils sets 1 for notification rows.
     */
    private int layoutType;

    private int status;

    /**
     * CommonUtils sets this to the id Firestore generates for the message document before the
     * write, so the stored document carries its own id.
     */
    private String id;

    private String fileURL;

    /**
     * Zero counts as unset: CommonUtils then uses the current time in milliseconds, and the same
     * value becomes the order of the chat summary.
     */
    private long order;

    private String itemId;

    private String senderPicUrl;

    /**
     * The receiver fields fill user1 of a newly created chat document and the sender fields fill
     * user2. A null name or picture becomes an empty string there.
     */
    private String recieverName;

    private String recieverPicUrl;

    private String recieverId;

    /**
     * It has is/set accessors, so Firestore treats it as a property like the others.
     */
    private boolean imageLoaded;

    /**
     * When CommonUtils writes a notification, it replaces a null map with an empty one. It may add
     * the ordered items' names under Constants.itemsellingMap_itemName.
     */
    private HashMap<String, Object> itemSelling;

    private HashMap<String, Object> followNotification;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSenderPicUrl() {
        return senderPicUrl;
    }

    public void setSenderPicUrl(String senderPicUrl) {
        this.senderPicUrl = senderPicUrl;
    }

    public String getRecieverName() {
        return recieverName;
    }

    public void setRecieverName(String recieverName) {
        this.recieverName = recieverName;
    }

    public String getRecieverPicUrl() {
        return recieverPicUrl;
    }

    public void setRecieverPicUrl(String recieverPicUrl) {
        this.recieverPicUrl = recieverPicUrl;
    }

    public String getRecieverId() {
        return recieverId;
    }

    public void setRecieverId(String recieverId) {
        this.recieverId = recieverId;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    public HashMap<String, Object> getItemSelling() {
        return itemSelling;
    }

    public void setItemSelling(HashMap<String, Object> itemSelling) {
        this.itemSelling = itemSelling;
    }

    public HashMap<String, Object> getFollowNotification() {
        return followNotification;
    }

    public void setFollowNotification(HashMap<String, Object> followNotification) {
        this.followNotification = followNotification;
    }
}
