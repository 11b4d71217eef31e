/*
 * Gson model of one item in a publish or order answer. It carries only the name and the
 * item_all_images string, and is Serializable so it can be passed on through Java serialization.
 */
package com.android.wave_market.models.responsedata.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An item of a publish/order answer.
 */
public class OrderedData implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("item_all_images")
    private String item_all_images;

    public String getName() {
        return name;
    }

    public String getItem_all_images() {
        return item_all_images;
    }
}
