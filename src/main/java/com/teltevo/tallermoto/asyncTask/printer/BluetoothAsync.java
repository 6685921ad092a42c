/*
 * Connects an already created Bluetooth socket on a worker thread, then picks exactly one listener
 * callback on the main thread. A failed connection comes first. Otherwise a logo setting of 1
 * comes before the brand, and otherwise the brand constant chooses the callback for that printer
 * type. Any other brand value reports the printer as incompatible. The caller creates the socket
 * before execute and keeps it afterwards.
 */
package com.teltevo.tallermoto.asyncTask.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.teltevo.tallermoto.callback.printer.OnBluetoothAync;

import java.io.IOException;

/** Connects the Bluetooth printer's RFCOMM socket and reports by the printer's logo setting and brand. */
public class BluetoothAsync extends AsyncTask<Boolean, Boolean, Boolean> {
    /**
     * Brand codes compared in onPostExecute; any value outside 1 to 4 leads to
     * onBluetoothIncompatible.
     */
    public static final int BRAND_GENERIC = 1;
    public static final int BRAND_TSC = 2;
    public static final int BRAND_ZEBRA = 3;
    public static final int BRAND_ZEBRA_MZ320 = 4;

    private final OnBluetoothAync listener;
    private final BluetoothSocket socket;
    private final BluetoothAdapter adapter;
    private final int showLogo;
    private final int brand;

    public BluetoothAsync(OnBluetoothAync listener, BluetoothSocket socket, BluetoothAdapter adapter, int showLogo, int brand) {
        this.listener = listener;
        this.socket = socket;
        this.adapter = adapter;
        this.showLogo = showLogo;
        this.brand = brand;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        try {
            // Discovery is cancelled first because an ongoing scan slows down a connect attempt.
            adapter.cancelDiscovery();
            socket.connect();
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (!connected) {
            listener.onBluetoothFailConnection();
        } else if (showLogo == 1) {
            listener.onBluetoothLogoSuccess();
        } else {
            switch (brand) {
                case BRAND_GENERIC:
                    listener.onBluetoothGenericSuccess();
                    break;
                case BRAND_TSC:
                    listener.onBluetoothTSCSuccess();
                    break;
                case BRAND_ZEBRA:
                    listener.onBluetoothZebraSuccess();
                    break;
                case BRAND_ZEBRA_MZ320:
                    listener.onBluetoothZebraMZ320Success();
                    break;
                default:
                    listener.onBluetoothIncompatible();
            }
        }
    }
}
