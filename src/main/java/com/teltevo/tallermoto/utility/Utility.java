package com.teltevo.tallermoto.utility;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

/** Shared checks, formats and logging. */
public class Utility {
    private static final String TAG = "TallerMoto";

    public static void LOG(Call<?> call, Object body) {
        Log.d(TAG, call.request().url() + " -> " + body);
    }

    public static void SERVER_ERROR(Call<?> call, Response<?> response, String className, String method) {
        Log.e(TAG, className + "." + method + ": " + call.request().url() + " answered " + response.code());
    }

    public static void SERVER_ERROR(Call<?> call, Throwable t, String className, String method) {
        Log.e(TAG, className + "." + method + ": " + call.request().url() + " failed", t);
    }

    public static boolean IS_EMPTY_OR_NULL(String value) {
        return value == null || value.trim().isEmpty();
    }
}
