/*
 * Answers whether the signed-in user's permissions, kept in GlobalContext, contain the given key.
 */
package com.teltevo.tallermoto.utility;

import com.teltevo.tallermoto.application.GlobalContext;

/** The signed-in user's permissions. */
public class PermissionUser {

    public static boolean isPermission(String key) {
        return GlobalContext.getInstance().getPermissions().contains(key);
    }
}
