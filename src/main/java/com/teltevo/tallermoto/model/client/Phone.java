/*
 * Holds one phone number; DialogPhones lists these and dials the one tapped.
 */
package com.teltevo.tallermoto.model.client;

import java.io.Serializable;

/** One of a client's phone numbers. */
public class Phone implements Serializable {
    private String number;

    public String getNumber() {
        return number;
    }
}
