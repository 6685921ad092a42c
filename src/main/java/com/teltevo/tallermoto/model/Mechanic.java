/*
 * Read-only record of a mechanic's name and time worked, held as separate hour and minute counts.
 * The class never assigns its fields, so unset counts read as 0.
 */
package com.teltevo.tallermoto.model;

import java.io.Serializable;

/** A mechanic assigned to a service item, with the time worked. */
public class Mechanic implements Serializable {
    private String name;
    private int hours;
    private int minutes;

    public String getName() {
        return name;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
