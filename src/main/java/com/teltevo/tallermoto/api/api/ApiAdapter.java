/*
 * Builds a single Retrofit ApiService on first use and returns that same instance from then on.
 * Gson turns the JSON into the model types. Every callback is posted to the main looper, so
 * callers can update views in onResponse.
 */
package com.teltevo.tallermoto.api.api;

import android.os.Handler;
import android.os.Looper;

import com.teltevo.tallermoto.config.ApiConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the one Retrofit client of the workshop server; replies arrive on the main thread. */
public class ApiAdapter {
    private static ApiService api;

    public static ApiService getApi() {
        if (api == null) {
            Handler main = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(ApiConstant.BASE_URL)
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return api;
    }
}
