/*
 * Gson model for a response carrying two lists, items and categories; neither field has an
 * initializer, so each stays null when its key is missing from the JSON.
 */
package com.android.wave_market.models.responsedata.dashboarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomepageResponce {

    @Expose
    @SerializedName("items")
    private ArrayList<Items> items;

    /**
     * The field name differs from the JSON key "categories"; SerializedName does the mapping.
     */
    @Expose
    @SerializedName("categories")
    private ArrayList<Catagories> catagories;

    public ArrayList<Catagories> getCatagories() {
        return catagories;
    }

    public void setCatagories(ArrayList<Catagories> catagories) {
        this.catagories = catagories;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }
}
