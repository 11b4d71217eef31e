/*
 * Gson wrapper that reads the "placeOrder" array into a list of OrderedData, which stays null when
 * the key is absent.
 */
package com.android.wave_market.models.responsedata.dashboarddata;

import com.android.wave_market.models.responsedata.payment.OrderedData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PublishSuccessDetails {
     /**
      * OrderSuccessDetails holds the same element type but reads it from "orderDetails".
      */
     @Expose
    @SerializedName("placeOrder")
    private ArrayList<OrderedData> orderedData;

    public ArrayList<OrderedData> getOrderedData() {
        return orderedData;
    }

    public void setOrderedData(ArrayList<OrderedData> orderedData) {
        this.orderedData = orderedData;
    }
}
