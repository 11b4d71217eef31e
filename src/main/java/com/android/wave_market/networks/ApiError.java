/*
 * Carries the error code and message parsed from a failed API response, with fallbacks for absent
 * values.
 */
package com.android.wave_market.networks;

import com.google.gson.annotations.SerializedName;

/**
 * to parse the error in api call
 */
public class ApiError {

    @SerializedName("statusCode")
    private final int statusCode;

    @SerializedName("message")
    private final String message;

    public ApiError(int statusCode, String message) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        // A 0 code, as when the JSON lacks statusCode, is reported as
        // ErrorUtils.DEFAULT_STATUS_CODE (900).
        return statusCode == 0 ? ErrorUtils.DEFAULT_STATUS_CODE : statusCode;
    }

    public String getMessage() {
        // Returns "" instead of null so callers can show or concatenate the message directly.
        return message == null ? "" : message;
    }
}
