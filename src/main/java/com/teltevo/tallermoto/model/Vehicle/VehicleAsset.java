/*
 * Read-only checklist entry with an id, name, quantity and status id; Company keeps the full list
 * in checklist order.
 */
package com.teltevo.tallermoto.model.Vehicle;

import java.io.Serializable;

/** A vehicle part or accessory checked at reception. */
public class VehicleAsset implements Serializable {
    private int id;
    private int status_id;
    private int quantity;
    private String name;

    public int getId() {
        return id;
    }

    public int getStatus_id() {
        return status_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }
}
