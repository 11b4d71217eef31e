/*
 * Wraps the JSON "memberships" array so Gson can turn it into a list of MemberShipData in one
 * call.
 */
package com.android.wave_market.models.responsedata.profiledata.premiumdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MemberShipsDataList {

    public ArrayList<MemberShipData> getMemberships() {
        return memberships;
    }

    public void setMemberships(ArrayList<MemberShipData> memberships) {
        this.memberships = memberships;
    }

    /**
     * Stays null rather than empty when the response has no "memberships" key, so callers should
     * check before iterating.
     */
    @SerializedName("memberships")
    @Expose
    private ArrayList<MemberShipData> memberships;

}
