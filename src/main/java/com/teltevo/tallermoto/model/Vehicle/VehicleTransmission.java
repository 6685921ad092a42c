/*
 * Holds only the transmission type's name; Vehicle keeps it nested.
 */
package com.teltevo.tallermoto.model.Vehicle;

import java.io.Serializable;

/** A vehicle's transmission type. */
public class VehicleTransmission implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
