/*
 * Gson fills the fields through their SerializedName keys, and the same keys are used when the
 * model is written back as JSON. id and email are read-only, while the name, image and the two
 * Stripe fields have setters so they can be changed locally.
 */
package com.android.wave_market.models.responsedata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, also kept as JSON in the preferences. The id is a plain integer string such as "42".
 */
public class UserModel {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * The Stripe field keys are snake_case, unlike the camelCase name keys; renaming them would
     * break reading values already saved.
     */
    @Expose
    @SerializedName("stripe_connect_id")
    private String stripe_connect_id;
    @Expose
    @SerializedName("skip_stripe_id")
    private String skip_stripe_id;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public String getStripe_connect_id() {
        return stripe_connect_id;
    }

    public void setStripe_connect_id(String stripe_connect_id) {
        this.stripe_connect_id = stripe_connect_id;
    }

    public String getSkip_stripe_id() {
        return skip_stripe_id;
    }

    public void setSkip_stripe_id(String skip_stripe_id) {
        this.skip_stripe_id = skip_stripe_id;
    }
}
