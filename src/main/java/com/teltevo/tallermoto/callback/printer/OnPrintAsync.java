package com.teltevo.tallermoto.callback.printer;

/** A ticket finished printing. */
public interface OnPrintAsync {
    void onPrintSuccess();
}
