package com.android.wave_market.models.responsedata.payment;

/**
 * A saved card, kept as JSON in the preferences.
 */
public class SaveCard {
}
