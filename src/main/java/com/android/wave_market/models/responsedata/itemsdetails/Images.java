package com.android.wave_market.models.responsedata.itemsdetails;

/**
 * An image of an item.
 */
public class Images {
}
