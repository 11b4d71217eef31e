package com.android.wave_market.models.responsedata.payment.stripemodels.createcustomerpackage;

/**
 * A Stripe customer, kept as JSON in the preferences.
 */
public class CreateCustomer {
}
