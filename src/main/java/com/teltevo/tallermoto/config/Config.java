/*
 * Static helpers that read the process-wide GlobalContext, so they work only after the
 * application's onCreate.
 */
package com.teltevo.tallermoto.config;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.model.company.Company;

/** The vehicle type of this build, and the signed-in session's values that the server calls take. */
public class Config {

    /** The vehicle type this build is laid out for: 1, 3 car; 2, 4 bicycle; 5, 6 motorcycle. */
    public static final int SERVICE_TYPE = 5;

    /**
     * The token comes from a string resource, not from the session, so it is the same for every
     * signed-in company.
     */
    public static String getToken() {
        return GlobalContext.getInstance().getString(R.string.api_token);
    }

    public static Company getCompany() {
        return GlobalContext.getInstance().getCompany();
    }

    /**
     * Needs setSession to have run; before that, getCompany returns null.
     */
    public static int getCompanyId() {
        return getCompany().getId();
    }

    public static int getCompanyType() {
        return getCompany().getCompany_type();
    }
}
