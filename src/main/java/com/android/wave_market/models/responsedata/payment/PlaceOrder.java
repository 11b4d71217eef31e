/*
 * Gson model pairing items text with a numeric payment mode and a payment identifier.
 */
package com.android.wave_market.models.responsedata.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class  PlaceOrder {

    /**
     * The "items" key holds a String, so an item list must already be serialized JSON text; Gson
     * writes it as one quoted string, not as a nested array.
     */
    @Expose
    @SerializedName("items")
    private String jsonString;

    /**
     * An int, so it is 0 until set or when the key is absent.
     */
    @Expose
    @SerializedName("paymentMode")
    private int paymentMode;

    @Expose
    @SerializedName("paymentIdentifier")
    private String paymentIdentifier;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentIdentifier() {
        return paymentIdentifier;
    }

    public void setPaymentIdentifier(String paymentIdentifier) {
        this.paymentIdentifier = paymentIdentifier;
    }



}
