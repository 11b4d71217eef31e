/*
 * Holds the filter state: categories read from the server, plus flags, the price range and items
 * set locally. The whole object is written to and read from preferences as JSON through these
 * keys.
 */
package com.android.wave_market.models.responsedata.dashboarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Filter choices: categories from the server plus the local price/filter state, kept as JSON in the preferences.
 */
public class FilterData {

    @Expose
    @SerializedName("categories")
    private ArrayList<Catagories> catagories;
    /**
     * The key is spelled "priceCheked"; JSON saved earlier uses that spelling, so changing it
     * would drop stored values.
     */
    @Expose
    @SerializedName("priceCheked")
    private boolean priceCheked;
    /**
     * Marks whether a filter is in force; it is false by default and when missing from the JSON.
     */
    @Expose
    @SerializedName("filterApplied")
    private boolean filterApplied;
    /**
     * The prices are kept as text, and a missing key leaves them null.
     */
    @Expose
    @SerializedName("minPrice")
    private String minPrice;
    @Expose
    @SerializedName("maxPrice")
    private String maxPrice;
    @Expose
    @SerializedName("items")
    private ArrayList<Items> items;

    public ArrayList<Catagories> getCatagories() {
        return catagories;
    }

    public void setCatagories(ArrayList<Catagories> catagories) {
        this.catagories = catagories;
    }

    public boolean getPriceCheked() {
        return priceCheked;
    }

    public void setPriceCheked(boolean priceCheked) {
        this.priceCheked = priceCheked;
    }

    public boolean getFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(boolean filterApplied) {
        this.filterApplied = filterApplied;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }
}
