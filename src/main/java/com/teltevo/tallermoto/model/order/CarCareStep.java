package com.teltevo.tallermoto.model.order;

import java.io.Serializable;

/** One step of the car-care (vehicle reception) flow. */
public class CarCareStep implements Serializable {
    private int id;
    private String name;
    private boolean ended;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isSelected() {
        return selected;
    }
}
