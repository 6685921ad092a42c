/*
 * Serializable dashboard chart: an int type, an icon URL, a title, one string value and a list of
 * labelled ChartValue entries. Only getters are shown, and only getValues guards against a missing
 * field.
 */
package com.teltevo.tallermoto.model.graphic;

import java.io.Serializable;
import java.util.ArrayList;

/** One dashboard chart. */
public class Chart implements Serializable {
    private int id;
    private int chart_type;
    private String icon_url;
    private String title;
    private String value;
    private ArrayList<ChartValue> values;

    public int getId() {
        return id;
    }

    public int getChart_type() {
        return chart_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * When values is null, this returns a fresh empty list that is not stored. Callers can loop
     * without null checks, but anything added to that list is lost: getValues().add(v) on a chart
     * without values leaves the next call empty again.
     */
    public ArrayList<ChartValue> getValues() {
        return values != null ? values : new ArrayList<>();
    }
}
