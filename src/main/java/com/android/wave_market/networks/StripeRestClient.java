package com.android.wave_market.networks;

import android.os.Handler;
import android.os.Looper;

import com.android.wave_market.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit of the Stripe calls, at Constants.STRIPE_URL.
 */
public class StripeRestClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getConnectRetrofitBuilder() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.STRIPE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers reach the callers on the main thread, where they touch the views
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
