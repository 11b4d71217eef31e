/*
 * Plain holder for one chat-list row: the chat id, the creation time, the chat's latest-message
 * summary map and the two participants' maps. Each value is set by the caller and read back
 * through getters.
 */
package com.android.wave_market.models.responsedata.dashboarddata.message;

import java.util.HashMap;

/**
 * A row of the chat lists, built from a Chat/{chatId} document.
 */
public class ChatGroupModel {

    private String chatId;

    private long createdAt;

    /**
     * Summary map. CommonUtils.saveNotificationdatatofirebase writes it with the order, text,
     * fileURL, itemSelling and followNotification keys of Constants.
     */
    private HashMap<String, Object> message;

    /**
     * When CommonUtils creates the chat, user1 is the notification's receiver and user2 its
     * sender, each with an id, name and profile picture.
     */
    private HashMap<String, Object> user1;

    private HashMap<String, Object> user2;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * createdAt has a setter but no getter, so nothing reads it back through this class.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public HashMap<String, Object> getMessage() {
        return message;
    }

    public void setMessage(HashMap<String, Object> message) {
        this.message = message;
    }

    public HashMap<String, Object> getUser1() {
        return user1;
    }

    public void setUser1(HashMap<String, Object> user1) {
        this.user1 = user1;
    }

    public HashMap<String, Object> getUser2() {
        return user2;
    }

    public void setUser2(HashMap<String, Object> user2) {
        this.user2 = user2;
    }
}
