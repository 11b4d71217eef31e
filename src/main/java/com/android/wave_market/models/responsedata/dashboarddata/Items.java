/*
 * Gson model of one marketplace item as the backend sends it. Gson fills the fields from the
 * @SerializedName keys, and callers read them through getters. ItemDetailsResponce and MyCartData
 * both embed it. It implements Serializable, so it can also go through Java serialization.
 */
package com.android.wave_market.models.responsedata.dashboarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An item for sale or wanted. item_all_images is a comma-separated list of image URLs.
 */
public class Items implements Serializable {

    /**
     * This is the only numeric id. Price, quantity, author_id and membership_id all arrive as
     * strings, so they must be parsed before any arithmetic or comparison.
     */
    @Expose
    @SerializedName("item_id")
    private long item_id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("author")
    private String author;
    @Expose
    @SerializedName("author_id")
    private String author_id;
    @Expose
    @SerializedName("item_all_images")
    private String item_all_images;
    @Expose
    @SerializedName("item_description")
    private String item_description;
    @Expose
    @SerializedName("item_post_type")
    private String item_post_type;
    @Expose
    @SerializedName("item_quantity")
    private String item_quantity;
    @Expose
    @SerializedName("membership_id")
    private String membership_id;

    public long getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getItem_all_images() {
        return item_all_images;
    }

    public String getItem_description() {
        return item_description;
    }

    public String getItem_post_type() {
        return item_post_type;
    }

    public String getItem_quantity() {
        return item_quantity;
    }

    /**
     * This is the only setter, so quantity is the one field the app can change after Gson has
     * filled the object.
     */
    public void setItem_quantity(String item_quantity) {
        this.item_quantity = item_quantity;
    }

    public String getMembership_id() {
        return membership_id;
    }
}
