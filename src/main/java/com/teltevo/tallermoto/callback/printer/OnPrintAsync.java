/*
 * Listener for a print job's outcome; each job ends in one of two calls.
 */
package com.teltevo.tallermoto.callback.printer;

/** A ticket finished printing, or failed before its end. */
public interface OnPrintAsync {
    void onPrintSuccess();

    void onPrintFail();
}
