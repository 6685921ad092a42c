/*
 * Success passes the open socket and its output stream, which the receiver then owns.
 */
package com.teltevo.tallermoto.callback.printer;

import java.io.DataOutputStream;
import java.net.Socket;

/** Result of opening the ethernet printer's socket. */
public interface OnClientSocketAsync {
    void onClientSocketSuccess(DataOutputStream dos, Socket socket);

    void onClientSocketFail();
}
