/*
 * Holds one ordered item as Gson reads it from JSON, each field taking the value of the key in its
 * SerializedName. Every field is a String, including ids, price and quantity, so any arithmetic
 * needs parsing first, and a key missing from the JSON leaves its field null. Implementing
 * Serializable lets an instance go through Java serialization. No serialVersionUID is declared, so
 * the JVM derives one from the class shape, and adding or removing a field stops older serialized
 * copies from loading.
 */
package com.android.wave_market.models.responsedata.profiledata.oderdta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderitemsData implements Serializable {

    @Expose
    @SerializedName("order_id")
    private String order_id;
    @Expose
    @SerializedName("order_detail_id")
    private String order_detail_id;
    @Expose
    @SerializedName("order_item_id")
    private String order_item_id;
    @Expose
    @SerializedName("order_item_name")
    private String order_item_name;
    /**
     * Held as text such as "12.50"; multiplying by order_item_qty needs both values parsed, so
     * "12.50" and "3" give 37.5.
     */
    @Expose
    @SerializedName("order_item_price")
    private String order_item_price;
    @Expose
    @SerializedName("order_item_image")
    private String order_item_image;
    @Expose
    @SerializedName("order_user_id")
    private String order_user_id;
    @Expose
    @SerializedName("order_item_user_id")
    private String order_item_user_id;
    @Expose
    @SerializedName("order_item_status")
    private String order_item_status;
    /**
     * Text such as "3"; a non-numeric value fails only when something parses it.
     */
    @Expose
    @SerializedName("order_item_qty")
    private String order_item_qty;
    /**
     * This key is camel case, unlike the snake-case keys above; Gson matches keys exactly, so a
     * "user_fullname" key would leave this null.
     */
    @Expose
    @SerializedName("user_fullName")
    private String user_fullName;

    public String getOrder_item_qty() {
        return order_item_qty;
    }

    public void setOrder_item_qty(String order_item_qty) {
        this.order_item_qty = order_item_qty;
    }

    public String getUser_fullName() {
        return user_fullName;
    }

    public void setUser_fullName(String user_fullName) {
        this.user_fullName = user_fullName;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_detail_id() {
        return order_detail_id;
    }

    public void setOrder_detail_id(String order_detail_id) {
        this.order_detail_id = order_detail_id;
    }

    public String getOrder_item_id() {
        return order_item_id;
    }

    public void setOrder_item_id(String order_item_id) {
        this.order_item_id = order_item_id;
    }

    public String getOrder_item_name() {
        return order_item_name;
    }

    public void setOrder_item_name(String order_item_name) {
        this.order_item_name = order_item_name;
    }

    public String getOrder_item_price() {
        return order_item_price;
    }

    public void setOrder_item_price(String order_item_price) {
        this.order_item_price = order_item_price;
    }

    public String getOrder_item_image() {
        return order_item_image;
    }

    public void setOrder_item_image(String order_item_image) {
        this.order_item_image = order_item_image;
    }

    public String getOrder_user_id() {
        return order_user_id;
    }

    public void setOrder_user_id(String order_user_id) {
        this.order_user_id = order_user_id;
    }

    public String getOrder_item_user_id() {
        return order_item_user_id;
    }

    public void setOrder_item_user_id(String order_item_user_id) {
        this.order_item_user_id = order_item_user_id;
    }

    public String getOrder_item_status() {
        return order_item_status;
    }

    public void setOrder_item_status(String order_item_status) {
        this.order_item_status = order_item_status;
    }
}
