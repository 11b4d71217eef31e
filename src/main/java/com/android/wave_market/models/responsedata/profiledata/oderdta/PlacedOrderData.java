/*
 * Holds one placed order as Gson reads it from JSON: order-level values plus the "items" array of
 * OrderitemsData. Apart from placed_at, which is a long, every scalar is a String, so price and
 * rating need parsing before arithmetic, and a missing key leaves its field null. This class, its
 * ArrayList and its item objects are all Serializable, so a whole order with its items can go
 * through Java serialization. No serialVersionUID is declared, so changing the fields stops copies
 * serialized earlier from loading.
 */
package com.android.wave_market.models.responsedata.profiledata.oderdta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PlacedOrderData implements Serializable {

    /**
     * Null when the key is absent; the getter returns the held list itself, so edits made through
     * it change this order.
     */
    @Expose
    @SerializedName("items")
    private ArrayList<OrderitemsData> orderitemsData;

    @Expose
    @SerializedName("order_user_id")
    private String order_user_id;

    @Expose
    @SerializedName("order_id")
    private String order_id;
    @Expose
    @SerializedName("order_status")
    private String order_status;
    @Expose
    @SerializedName("payment_status")
    private String payment_status;
    /**
     * Read as a JSON number into a long. It is 0 when the key is absent, and a value with a
     * fractional part, such as 1.5, makes the whole Gson parse fail.
     */
    @Expose
    @SerializedName("placed_at")
    private long placed_at;
    @Expose
    @SerializedName("order_placed_by")
    private String order_placed_by;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("items_name")
    private String items_name;
    /**
     * The field is named image but reads the "order_image" key.
     */
    @Expose
    @SerializedName("order_image")
    private String image;

    /**
     * Text, not a number, so a missing key leaves it null rather than 0.
     */
    @Expose
    @SerializedName("order_rating")
    private String order_rating;

    public String getItems_name() {
        return items_name;
    }

    public void setItems_name(String items_name) {
        this.items_name = items_name;
    }

    public String getOrder_rating() {
        return order_rating;
    }

    public String getOrder_placed_by() {
        return order_placed_by;
    }

    public void setOrder_placed_by(String order_placed_by) {
        this.order_placed_by = order_placed_by;
    }

    public void setOrder_rating(String order_rating) {
        this.order_rating = order_rating;
    }

    public String getOrder_user_id() {
        return order_user_id;
    }

    public void setOrder_user_id(String order_user_id) {
        this.order_user_id = order_user_id;
    }

    public ArrayList<OrderitemsData> getOrderitemsData() {
        return orderitemsData;
    }

    public void setOrderitemsData(ArrayList<OrderitemsData> orderitemsData) {
        this.orderitemsData = orderitemsData;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public long getPlaced_at() {
        return placed_at;
    }

    public void setPlaced_at(long placed_at) {
        this.placed_at = placed_at;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
