/*
 * Gson model of one item row in the my-posts lists: id, name, image, price and publish_by. All are
 * read-only getters filled by Gson.
 */
package com.android.wave_market.models.responsedata.profiledata.oderdta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An item of a my-posts list.
 */
public class BoughtItem {

    @Expose
    @SerializedName("item_id")
    private long item_id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * Price and publish_by are kept as the strings received.
     */
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("publish_by")
    private String publish_by;

    public long getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getPublish_by() {
        return publish_by;
    }
}
