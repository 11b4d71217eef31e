/*
 * Holds one category record that Gson fills from JSON, each annotated field taking the value of
 * the key in its SerializedName. The subcategory list holds more instances of this same class, so
 * categories nest into a tree of any depth. The isChecked flag has no annotations, so a Gson built
 * with excludeFieldsWithoutExposeAnnotation neither reads nor writes it, and it starts false on
 * each parsed object.
 */
package com.android.wave_market.models.responsedata.dashboarddata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Catagories {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("order_id")
    private String order_id;
    @Expose
    @SerializedName("is_admin_cat")
    private String is_admin_cat;
    /**
     * Only id is numeric here; this is kept as a String, so ordering by it without parsing
     * compares text and puts "10" before "9".
     */
    @Expose
    @SerializedName("sort_position")
    private String sort_position;
    /**
     * Left null when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("subcategory")
    private ArrayList<Catagories> subcategory;

    private boolean isChecked = false;


    public String getIs_admin_cat() {
        return is_admin_cat;
    }

    public void setIs_admin_cat(String is_admin_cat) {
        this.is_admin_cat = is_admin_cat;
    }

    public String getSort_position() {
        return sort_position;
    }

    public void setSort_position(String sort_position) {
        this.sort_position = sort_position;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this object.
     */
    public ArrayList<Catagories> getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(ArrayList<Catagories> subcategory) {
        this.subcategory = subcategory;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
