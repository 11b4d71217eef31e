package com.android.wave_market.models.responsedata.profiledata.oderdta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the my-posts lists (for sale, wanted, in process, sold, bought).
 */
public class BoughtData {

    @Expose
    @SerializedName("items")
    private ArrayList<BoughtItem> items;

    public ArrayList<BoughtItem> getItems() {
        return items;
    }
}
