/*
 * Gson model of one pickup slot: a numeric id and its text. There are getters only, so Gson is the
 * only writer.
 */
package com.android.wave_market.models.responsedata.itemsdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One pickup slot of an item.
 */
public class Available {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("text")
    private String text;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
