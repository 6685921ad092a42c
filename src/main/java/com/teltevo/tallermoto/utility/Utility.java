/*
 * Static helpers used across the app: request logging, blank checks, email and screen checks, tax
 * display settings and tax sums. Several of them read GlobalContext, so the application instance
 * must be in place before they are called. CALCULATE_PRICE_IVA builds on CALCULATE_IVA, which sums
 * the tax percentages first and then applies that sum once.
 */
package com.teltevo.tallermoto.utility;

import android.content.res.Configuration;
import android.util.Log;
import android.util.Patterns;

import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.model.tax.Tax;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/** Shared checks, tax sums and logging. */
public class Utility {
    private static final String TAG = "TallerMoto";

    public static void LOG(Call<?> call, Object body) {
        // Logs the request URL and the body's toString at debug level.
        Log.d(TAG, call.request().url() + " -> " + body);
    }

    public static void SERVER_ERROR(Call<?> call, Response<?> response, String className, String method) {
        // Logs the HTTP status code next to the caller's class and method names.
        Log.e(TAG, className + "." + method + ": " + call.request().url() + " answered " + response.code());
    }

    public static void SERVER_ERROR(Call<?> call, Throwable t, String className, String method) {
        // Overload for a call that ended in a throwable instead of a response. The throwable is
        // logged with its stack trace.
        Log.e(TAG, className + "." + method + ": " + call.request().url() + " failed", t);
    }

    public static boolean IS_EMPTY_OR_NULL(String value) {
        // Text made only of whitespace also counts as empty; for example, "  " is empty.
        return value == null || value.trim().isEmpty();
    }

    /** An amount or number counts as empty when it is zero. */
    public static boolean IS_EMPTY_OR_NULL(double value) {
        // Exact comparison: 0.0 and -0.0 count as empty, while 0.001 does not.
        return value == 0;
    }

    public static boolean IS_EMAIL(String value) {
        // Android's EMAIL_ADDRESS pattern must match the whole string. Null gives false.
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static boolean isLandscapeScreen() {
        return GlobalContext.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceATablet() {
        // Masks out the screen size bits and compares them, so both large and extra-large layouts
        // count as tablets.
        return (GlobalContext.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean showTaxesOnProform() {
        // The setting is an int flag, and only the value 1 turns it on; the same holds for the
        // invoice flag below.
        return GlobalContext.getInstance().getSetting().getShow_taxes_on_proform() == 1;
    }

    public static boolean showTaxesOnInvoice() {
        return GlobalContext.getInstance().getSetting().getShow_taxes_on_invoice() == 1;
    }

    /** The company's sales tax as printed, e.g. "13 %". */
    public static String GET_TAX() {
        // NUMBER_FORMAT drops trailing zeros, so 13.0 prints as 13 % and 12.5 as 12.5 %.
        return PatternFormatUtility.NUMBER_FORMAT(GlobalContext.getInstance().getSetting().getTax()) + " %";
    }

    /** The unit price with its taxes added when the item applies them. */
    public static double CALCULATE_PRICE_IVA(ArrayList<Tax> taxes, double price, boolean applyIva) {
        // When applyIva is false the taxes are ignored. With taxes of 13 and 2 percent and a price
        // of 200, the result is 200 + 30 = 230.
        return applyIva ? price + CALCULATE_IVA(taxes, price) : price;
    }

    /** The sum of the taxes' percentages of the amount. */
    public static double CALCULATE_IVA(ArrayList<Tax> taxes, double amount) {
        double percentage = 0;
        // A null list adds nothing, so the result is 0.
        if (taxes != null)
            for (Tax tax : taxes) percentage += tax.getPercentage();
        // Percentages are summed, not compounded: 10 % and 5 % on 100 give 15, not 15.5.
        return amount * percentage / 100;
    }
}
