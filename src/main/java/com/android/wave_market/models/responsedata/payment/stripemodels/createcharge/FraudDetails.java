/*
 * Empty class that declares no fields or methods, so it holds no data.
 */
package com.android.wave_market.models.responsedata.payment.stripemodels.createcharge;

public class FraudDetails {
}
