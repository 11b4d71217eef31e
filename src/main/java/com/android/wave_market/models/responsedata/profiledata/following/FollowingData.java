/*
 * Gson wrapper that reads the "following" array into a list of FollowingUserData.
 */
package com.android.wave_market.models.responsedata.profiledata.following;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FollowingData {

    /**
     * Starts as an empty list, so the getter returns an empty list, not null, when the key is
     * absent; the setter can still set it to null.
     */
    @Expose
    @SerializedName("following")
    private ArrayList<FollowingUserData> followingUserData = new ArrayList<>();

    public ArrayList<FollowingUserData> getFollowingUserData() {
        return followingUserData;
    }

    public void setFollowingUserData(ArrayList<FollowingUserData> followingUserData) {
        this.followingUserData = followingUserData;
    }
}
