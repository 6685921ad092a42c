/*
 * One tax stored as a plain percentage, so 13 means 13 %, because CALCULATE_IVA divides by 100.
 */
package com.teltevo.tallermoto.model.tax;

import java.io.Serializable;

/** A tax applied to an item. */
public class Tax implements Serializable {
    private double percentage;

    public double getPercentage() {
        return percentage;
    }
}
