package com.android.wave_market.models.responsedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a login or sign-up answer: the user and the session token.
 */
public class LoginData {

    @Expose
    @SerializedName("user")
    private UserModel user;
    @Expose
    @SerializedName("token")
    private String token;

    public UserModel getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }
}
