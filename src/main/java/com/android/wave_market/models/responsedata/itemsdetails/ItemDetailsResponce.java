/*
 * Gson model of the item-details answer. It holds the item as a list of Items and its pickup slots
 * as a list of Available.
 */
package com.android.wave_market.models.responsedata.itemsdetails;

import com.android.wave_market.models.responsedata.dashboarddata.Items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the item details call: the item and its pickup slots.
 */
public class ItemDetailsResponce {

    /**
     * Both lists stay null when the JSON lacks their key, so callers must check before reading
     * entries.
     */
    @Expose
    @SerializedName("items")
    private ArrayList<Items> items;
    @Expose
    @SerializedName("availables")
    private ArrayList<Available> availables;

    public ArrayList<Items> getItems() {
        return items;
    }

    public ArrayList<Available> getAvailables() {
        return availables;
    }
}
