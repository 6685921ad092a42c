/*
 * Holds only the fuel type's name; Vehicle keeps it nested.
 */
package com.teltevo.tallermoto.model.Vehicle;

import java.io.Serializable;

/** A vehicle's fuel type. */
public class VehicleFuel implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
