/*
 * Gson wrapper that reads the "orderDetails" array into a list of OrderedData; PlaceOrderResponse
 * holds instances of it under its "Orders" key.
 */
package com.android.wave_market.models.responsedata.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderSuccessDetails {

    @Expose
    @SerializedName("orderDetails")
    private ArrayList<OrderedData> orderedData;

    public ArrayList<OrderedData> getOrderedData() {
        return orderedData;
    }

    public void setOrderedData(ArrayList<OrderedData> orderedData) {
        this.orderedData = orderedData;
    }
}
