/*
 * Gson model the app builds and sends. Each line gets id, price, pickup and quantity through
 * setters, and Gson writes them under the keys shown. There are no getters.
 */
package com.android.wave_market.models.responsedata.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of the "items" JSON sent with placeOrder.
 */
public class PlacedItem {

    /**
     * id is a long, while price, pickup and quantity are strings, so the JSON carries those three
     * as quoted text.
     */
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("pickup")
    private String pickup;
    @Expose
    @SerializedName("quantity")
    private String quantity;

    public void setId(long id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
