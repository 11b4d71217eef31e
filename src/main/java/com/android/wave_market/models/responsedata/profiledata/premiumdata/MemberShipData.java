/*
 * Maps one membership entry from an API response onto plain fields that Gson fills from matching
 * JSON keys via @SerializedName. Every value is kept as a String, including the points figures, so
 * any arithmetic must parse them first. Instances are usually created by Gson, for example as
 * elements of MemberShipsDataList, and are read through the getters afterwards.
 */
package com.android.wave_market.models.responsedata.profiledata.premiumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberShipData {

    @SerializedName("membership_id")
    @Expose
    private String membership_id;

    @SerializedName("membership_image")
    @Expose
    private String membership_image;

    @SerializedName("membership_name")
    @Expose
    private String membership_name;

    /**
     * Held as text, so a value such as "150" must be parsed before comparing or adding points.
     */
    @SerializedName("membership_points")
    @Expose
    private String membership_points;

    /**
     * Also text; a caller computing points from a price must parse it and handle a missing key,
     * which leaves this null.
     */
    @SerializedName("membership_points_perdollar")
    @Expose
    private String membership_points_perdollar;

    @SerializedName("membership_description")
    @Expose
    private String membership_description;

    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getMembership_image() {
        return membership_image;
    }

    public void setMembership_image(String membership_image) {
        this.membership_image = membership_image;
    }

    public String getMembership_name() {
        return membership_name;
    }

    public void setMembership_name(String membership_name) {
        this.membership_name = membership_name;
    }

    public String getMembership_points() {
        return membership_points;
    }

    public void setMembership_points(String membership_points) {
        this.membership_points = membership_points;
    }

    public String getMembership_points_perdollar() {
        return membership_points_perdollar;
    }

    public void setMembership_points_perdollar(String membership_points_perdollar) {
        this.membership_points_perdollar = membership_points_perdollar;
    }

    public String getMembership_description() {
        return membership_description;
    }

    public void setMembership_description(String membership_description) {
        this.membership_description = membership_description;
    }

    public String getMembership_status() {
        return membership_status;
    }

    public void setMembership_status(String membership_status) {
        this.membership_status = membership_status;
    }

    /**
     * Declared after the accessors, but Gson binds by the serialized name, so field position does
     * not affect parsing.
     */
    @SerializedName("membership_status")
    @Expose
    private String membership_status;

}
