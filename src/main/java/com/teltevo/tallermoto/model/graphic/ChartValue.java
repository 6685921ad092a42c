/*
 * Serializable pair of a text label and a double value, which is the unit the values list of Chart
 * is built from. It is read-only once filled.
 */
package com.teltevo.tallermoto.model.graphic;

import java.io.Serializable;

/** One labelled value of a chart: a bar, a point or a slice. */
public class ChartValue implements Serializable {
    private String label;
    private double value;

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }
}
