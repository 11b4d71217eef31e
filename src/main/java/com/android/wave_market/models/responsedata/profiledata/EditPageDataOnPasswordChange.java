/*
 * Holder for the edit-profile form values: image path, first and last name, phone number, and the
 * followers and followings texts, each with a getter and setter. The Gson keys let the whole form
 * be turned into JSON and rebuilt from it later.
 */
package com.android.wave_market.models.responsedata.profiledata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The edit-profile form kept while the change-password screen is open.
 */
public class EditPageDataOnPasswordChange {

    /**
     * A path to the picture, kept as a plain string. It is stored as given and not checked here.
     */
    @Expose
    @SerializedName("imagePath")
    private String imagePath;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    /**
     * followers and followings are strings, not numbers, so they round-trip exactly as the text
     * they were given.
     */
    @Expose
    @SerializedName("followers")
    private String followers;
    @Expose
    @SerializedName("followings")
    private String followings;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public String getFollowings() {
        return followings;
    }

    public void setFollowings(String followings) {
        this.followings = followings;
    }
}
