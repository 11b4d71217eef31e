/*
 * Gson wrapper that reads the lowercase "orders" array into a list of PlacedOrderData, which stays
 * null when the key is absent.
 */
package com.android.wave_market.models.responsedata.profiledata.oderdta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlacedOrderList {
    @Expose
    @SerializedName("orders")
    private ArrayList<PlacedOrderData> placedOrderData;

    public ArrayList<PlacedOrderData> getPlacedOrderData() {
        return placedOrderData;
    }

    public void setPlacedOrderData(ArrayList<PlacedOrderData> placedOrderData) {
        this.placedOrderData = placedOrderData;
    }
}
