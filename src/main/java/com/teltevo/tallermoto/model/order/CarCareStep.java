/*
 * Mutable step of the reception flow. The constructor sets id, name and ended, and the two setters
 * let callers flip ended and selected independently. Equality is not overridden, so two steps with
 * the same id are still different objects.
 */
package com.teltevo.tallermoto.model.order;

import java.io.Serializable;

/** One step of the car-care (vehicle reception) flow. */
public class CarCareStep implements Serializable {
    private int id;
    private String name;
    private boolean ended;
    private boolean selected;

    /**
     * selected is not a parameter, so a new step always starts unselected.
     */
    public CarCareStep(int id, String name, boolean ended) {
        this.id = id;
        this.name = name;
        this.ended = ended;
    }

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

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
