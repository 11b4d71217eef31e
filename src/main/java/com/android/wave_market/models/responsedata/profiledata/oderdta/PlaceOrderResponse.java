/*
 * Gson wrapper that reads the "Orders" array into a list of OrderSuccessDetails, each carrying its
 * own OrderedData list.
 */
package com.android.wave_market.models.responsedata.profiledata.oderdta;

import com.android.wave_market.models.responsedata.payment.OrderSuccessDetails;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaceOrderResponse {

    /**
     * Gson matches keys case-sensitively, so a lowercase "orders" key, which PlacedOrderList
     * reads, leaves this null.
     */
    @Expose
    @SerializedName("Orders")
    private ArrayList<OrderSuccessDetails> orderSuccessDetails;

    public ArrayList<OrderSuccessDetails> getOrderSuccessDetails() {
        return orderSuccessDetails;
    }

    public void setOrderSuccessDetails(ArrayList<OrderSuccessDetails> orderSuccessDetails) {
        this.orderSuccessDetails = orderSuccessDetails;
    }
}
