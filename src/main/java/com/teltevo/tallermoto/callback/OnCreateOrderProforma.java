/*
 * Reports whether the order's proforma and pre-invoice PDFs were created.
 */
package com.teltevo.tallermoto.callback;

/** Result of the proforma and pre-invoice PDFs, reported on the worker thread. */
public interface OnCreateOrderProforma {
    void onOrderProformaSuccess();

    void onOrderProformaFail();
}
