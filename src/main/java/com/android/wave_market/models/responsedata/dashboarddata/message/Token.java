/*
 * Bean for one device entry: the token string, an int status and a creation time in a long, each
 * with a getter and setter.
 */
package com.android.wave_market.models.responsedata.dashboarddata.message;

/**
 * One device token of Users/{id}.fcmTokens (Firestore).
 */
public class Token {

    private String fcmToken;

    private int status;

    private long createdAt;

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
