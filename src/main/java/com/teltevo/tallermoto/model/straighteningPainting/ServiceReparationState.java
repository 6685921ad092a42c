/*
 * A painting reparation state shown as a column of the grid: its own id, the id of the reparation
 * state it refers to, and its name.
 */
package com.teltevo.tallermoto.model.straighteningPainting;

import java.io.Serializable;

/** A painting reparation state (column of the painting grid). */
public class ServiceReparationState implements Serializable {
    private int id;
    /**
     * Distinct from id: id names this entry, and this field points at a reparation state.
     */
    private int reparation_state_id;
    private String name;

    public int getId() {
        return id;
    }

    public int getReparation_state_id() {
        return reparation_state_id;
    }

    public String getName() {
        return name;
    }
}
