/*
 * Tells the listener which step was tapped, by list position and step id.
 */
package com.teltevo.tallermoto.callback.CarCare;

/** A car-care step was tapped. */
public interface OnCarCareStep {
    void onClickCarCareStep(int adapterPosition, int stepId);
}
