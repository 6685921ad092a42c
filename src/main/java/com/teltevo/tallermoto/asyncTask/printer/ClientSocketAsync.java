/*
 * Opens a TCP socket to the printer's address and port on a worker thread, wraps its output
 * stream, then hands both to the listener on the main thread. The task never closes them, so the
 * listener owns the open socket from then on.
 */
package com.teltevo.tallermoto.asyncTask.printer;

import android.os.AsyncTask;

import com.teltevo.tallermoto.callback.printer.OnClientSocketAsync;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** Opens the ethernet printer's TCP socket and reports on the main thread. */
public class ClientSocketAsync extends AsyncTask<Object, Void, Boolean> {
    private final String ip;
    private final int port;
    private final OnClientSocketAsync listener;
    private Socket socket;
    private DataOutputStream dos;

    public ClientSocketAsync(String ip, int port, OnClientSocketAsync listener) {
        this.ip = ip;
        this.port = port;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // The Socket constructor blocks until it is connected or throws, which is why this
            // runs in the background.
            socket = new Socket(ip, port);
            dos = new DataOutputStream(socket.getOutputStream());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        // On failure, socket and dos may be null, and they are not passed on.
        if (connected) listener.onClientSocketSuccess(dos, socket);
        else listener.onClientSocketFail();
    }
}
