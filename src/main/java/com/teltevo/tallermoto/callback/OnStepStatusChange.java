/*
 * Passes a car-care step's number and whether it is now done.
 */
package com.teltevo.tallermoto.callback;

/** A car-care step was reported done or not done. */
public interface OnStepStatusChange {
    void updateStepStatus(int step, boolean done);
}
