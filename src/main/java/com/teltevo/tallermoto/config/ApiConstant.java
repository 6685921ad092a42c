/*
 * Builds every server URL from one base address chosen when the class first loads. The static
 * fields are computed once per process, so a changed "base_url" preference takes effect only after
 * the process restarts. Loading the class needs GlobalContext.onCreate to have run, since
 * getInstance is read here.
 */
package com.teltevo.tallermoto.config;

import android.preference.PreferenceManager;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;

/** The server's addresses: the "base_url" preference when set, else the base_url setting. */
public class ApiConstant {
    public static final String BASE_URL = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getInstance())
            .getString("base_url", GlobalContext.getInstance().getString(R.string.base_url));
    /**
     * Paths are appended directly, so the base address must end with a slash.
     */
    public static final String URL_COMPANY_LOGO_150 = BASE_URL + "images/logo/150/";
    public static final String URL_COMPANY_LOGO_250 = BASE_URL + "images/logo/250/";
    public static final String URL_GET_SIGNATURE = BASE_URL + "images/signature/";
    public static final String URL_GET_SIGNATURE_100 = BASE_URL + "images/signature/100/";
    public static final String URL_GET_SIGNATURE_200 = BASE_URL + "images/signature/200/";
    public static final String URL_GET_DIAGNOSTIC_CLIENT = BASE_URL + "diagnostic/";
    public static final String URL_CHART_ICON = BASE_URL + "images/icon/";
}
