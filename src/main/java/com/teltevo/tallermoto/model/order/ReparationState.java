/*
 * Serializable holder of one int, is_select. It is an int rather than a boolean and reads 0 when
 * unset.
 */
package com.teltevo.tallermoto.model.order;

import java.io.Serializable;

/** A painting reparation state selected on a service item. */
public class ReparationState implements Serializable {
    private int is_select;

    public int getIs_select() {
        return is_select;
    }
}
