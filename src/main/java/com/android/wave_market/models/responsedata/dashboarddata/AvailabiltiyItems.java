/*
 * Gson fills the items list from the "items" key; it is null when the answer has no such key.
 */
package com.android.wave_market.models.responsedata.dashboarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the item availability check.
 */
public class AvailabiltiyItems {

    @Expose
    @SerializedName("items")
    private ArrayList<Items> items;

    public ArrayList<Items> getItems() {
        return items;
    }
}
