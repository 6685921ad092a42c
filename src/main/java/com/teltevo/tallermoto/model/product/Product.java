/*
 * Serializable product line of a service item: name, quantity and price. No total is stored, so a
 * line total is computed by the caller, e.g. 2.0 × 15.5 = 31.0.
 */
package com.teltevo.tallermoto.model.product;

import java.io.Serializable;

/** A product used on a service item. */
public class Product implements Serializable {
    private String name;
    private double quantity;
    private double price;

    public String getName() {
        return name;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }
}
