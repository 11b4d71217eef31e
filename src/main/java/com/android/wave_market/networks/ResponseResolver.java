/*
 * Retrofit callback base that turns Retrofit's two callbacks into three abstract hooks. A 2xx
 * answer goes to onSuccess with the parsed body, and any other HTTP answer goes to onError with an
 * ApiError from ErrorUtils.parseError. A transport or conversion failure goes to onFailure.
 * Subclasses implement the three hooks and are handed to a Call.
 */
package com.android.wave_market.networks;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Callback that splits a Retrofit answer into success, error response and failure.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    /**
     * This is passed to ErrorUtils.parseError with every unsuccessful response.
     */
    private final Retrofit retrofit;

    public ResponseResolver(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public abstract void onSuccess(T t);

    public abstract void onError(ApiError error);

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful means a code from 200 to 299. The body can still be null, for example on
        // 204, and onSuccess then receives null.
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError(ErrorUtils.parseError(response, retrofit));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The two-argument Retrofit callback forwards to the one-argument abstract overload, so
        // subclasses never see the Call.
        onFailure(t);
    }
}
