/*
 * Bean holding a user's device token list, display name and picture URL, with a getter and setter
 * for each, so Firestore can map the document onto it.
 */
package com.android.wave_market.models.responsedata.dashboarddata.message;

import java.util.ArrayList;

/**
 * The Firestore document Users/{id}: device tokens, name and picture.
 */
public class FcmToken {

    /**
     * Null until set. Each Token carries its own status and creation time.
     */
    private ArrayList<Token> fcmTokens;

    private String userName;

    private String profileUrl;

    public ArrayList<Token> getFcmTokens() {
        return fcmTokens;
    }

    public void setFcmTokens(ArrayList<Token> fcmTokens) {
        this.fcmTokens = fcmTokens;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
