/*
 * Read-only photo record holding its URL and an enabled flag; it is Serializable, so it can travel
 * in a Bundle.
 */
package com.teltevo.tallermoto.model;

import java.io.Serializable;

/** A photo attached to an order. */
public class Photo implements Serializable {
    private boolean is_enable;
    private String photo_url;

    public boolean is_enable() {
        return is_enable;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
