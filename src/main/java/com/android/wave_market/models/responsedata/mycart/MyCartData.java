/*
 * Gson model of one cart line: a copy of the Items entry, an image, the count, a list position and
 * an availability text. Setters let the cart code build and change a line, and the @SerializedName
 * keys let it be written to JSON and read back.
 */
package com.android.wave_market.models.responsedata.mycart;

import com.android.wave_market.models.responsedata.dashboarddata.Items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cart line, kept as JSON in the preferences. count is an integer string.
 */
public class MyCartData {

    /**
     * This holds the whole Items object, so the stored JSON nests every item field under "items".
     */
    @Expose
    @SerializedName("items")
    private Items items;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * The count is kept as text, so adding one means parsing "2" and storing "3" back.
     */
    @Expose
    @SerializedName("count")
    private String count;
    @Expose
    @SerializedName("itemPositionInList")
    private long itemPositionInList;
    @Expose
    @SerializedName("availability")
    private String availability;

    public Items getItems() {
        return items;
    }

    public void setItems(Items items) {
        this.items = items;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public long getItemPositionInList() {
        return itemPositionInList;
    }

    public void setItemPositionInList(long itemPositionInList) {
        this.itemPositionInList = itemPositionInList;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
