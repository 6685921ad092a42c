/*
 * Exactly one of these fires per connection attempt, chosen by BluetoothAsync from the logo
 * setting and the brand.
 */
package com.teltevo.tallermoto.callback.printer;

/** Result of connecting the Bluetooth printer, by its brand and logo setting. */
public interface OnBluetoothAync {
    void onBluetoothLogoSuccess();

    void onBluetoothGenericSuccess();

    void onBluetoothTSCSuccess();

    void onBluetoothZebraSuccess();

    void onBluetoothZebraMZ320Success();

    void onBluetoothIncompatible();

    void onBluetoothFailConnection();
}
