/*
 * Gson model of a user's profile answer: names, phone, picture, membership level, follow counts,
 * reward points and rating, plus two int flags. There are only getters, so Gson is the only
 * writer, and callers read the values after a successful call.
 */
package com.android.wave_market.models.responsedata.profiledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the profile call. status is 1 when the signed-in user follows this user, else 0.
 */
public class ProfileResponce {

    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @Expose
    @SerializedName("profileImage")
    private String profileImage;
    @Expose
    @SerializedName("membership_level")
    private String membership_level;
    /**
     * The counts, points and rating arrive as strings. A followers_count of "12" must go through
     * Integer.parseInt before it can become 13.
     */
    @Expose
    @SerializedName("followings_count")
    private String followings_count;
    @Expose
    @SerializedName("followers_count")
    private String followers_count;
    @Expose
    @SerializedName("rewards_points")
    private String rewards_points;
    @Expose
    @SerializedName("user_rating")
    private String user_rating;
    /**
     * upgradeAvail and status are ints, so a missing key leaves them 0. For status, 0 reads as not
     * following.
     */
    @Expose
    @SerializedName("upgradeAvail")
    private int upgradeAvail;
    @Expose
    @SerializedName("status")
    private int status;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getMembership_level() {
        return membership_level;
    }

    public String getFollowings_count() {
        return followings_count;
    }

    public String getFollowers_count() {
        return followers_count;
    }

    public String getRewards_points() {
        return rewards_points;
    }

    public String getUser_rating() {
        return user_rating;
    }

    public int getUpgradeAvail() {
        return upgradeAvail;
    }

    public int getStatus() {
        return status;
    }
}
