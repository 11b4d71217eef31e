package com.android.wave_market.networks;

import android.os.Handler;
import android.os.Looper;

import com.android.wave_market.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app's backend, at Constants.BASE_URL.
 */
public class RestClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitBuilder() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers reach the callers on the main thread, where they touch the views
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
