/*
 * Gson model of one row of a following or followers list. Gson fills it through the no-argument
 * constructor. The four-argument constructor builds a row in the app and leaves recent_items null
 * and following false.
 */
package com.android.wave_market.models.responsedata.profiledata.following;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user in a following/followers list. status is 1 when the signed-in user follows this user.
 */
public class FollowingUserData {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("recent_items")
    private String recent_items;
    /**
     * status has a setter, so a follow or unfollow can update the row in place without reloading
     * the list.
     */
    @Expose
    @SerializedName("status")
    private int status;
    /**
     * userId is an int here, while item ids elsewhere are longs.
     */
    @Expose
    @SerializedName("userId")
    private int userId;
    /**
     * Set by the app, not sent by the server.
     */
    private boolean following;

    public FollowingUserData() {
    }

    public FollowingUserData(String name, String image, int status, int userId) {
        this.name = name;
        this.image = image;
        this.status = status;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getRecent_items() {
        return recent_items;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
