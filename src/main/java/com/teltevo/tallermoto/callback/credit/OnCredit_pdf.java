/*
 * Reports whether the PDF of one credit payment was created.
 */
package com.teltevo.tallermoto.callback.credit;

/** Result of the credit payment PDF, reported on the worker thread. */
public interface OnCredit_pdf {
    void onSussesCredit_PDF();

    void onFailCredit_PDF();
}
