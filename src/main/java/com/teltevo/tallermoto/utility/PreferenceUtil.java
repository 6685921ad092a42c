/*
 * Reads boolean settings from the app's default SharedPreferences through the GlobalContext
 * instance.
 */
package com.teltevo.tallermoto.utility;

import android.preference.PreferenceManager;

import com.teltevo.tallermoto.application.GlobalContext;

/** The app's SharedPreferences. */
public class PreferenceUtil {

    /** A "show" option of the PDFs; on unless the user turned it off. */
    public static boolean readBooleanFromPreferences(String key) {
        // The default of true means a key that was never written counts as on.
        return PreferenceManager.getDefaultSharedPreferences(GlobalContext.getInstance()).getBoolean(key, true);
    }
}
