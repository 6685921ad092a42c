/*
 * Reports whether the PDF covering all credits was created.
 */
package com.teltevo.tallermoto.callback.credit;

/** Result of the global credit PDF, reported on the worker thread. */
public interface OnCreditAll_pdf {
    void onSussesCreditAll_PDF();

    void onFailCrediAll_PDF();
}
