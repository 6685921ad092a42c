package com.teltevo.tallermoto.model.graphic;

import java.io.Serializable;

/** One dashboard chart. */
public class Chart implements Serializable {
    private int id;
    private int chart_type;
    private String icon_url;

    public int getId() {
        return id;
    }

    public int getChart_type() {
        return chart_type;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
