package workshop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the workshop's ethernet ticket printer: a TCP listener on port 9100 of this machine
 * that keeps the bytes of each print job (one connection each) instead of printing them.
 */
public class TicketPrinter {
    private static TicketPrinter shared;

    private final ServerSocket server;
    private final List<byte[]> jobs = new ArrayList<>();

    private TicketPrinter() throws IOException {
        server = new ServerSocket(9100, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::accept, "ticket-printer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The one printer of this process, listening on port 9100 from the first call. */
    public static synchronized TicketPrinter shared() throws IOException {
        if (shared == null) shared = new TicketPrinter();
        return shared;
    }

    /** The print jobs received so far, oldest first. */
    public synchronized List<byte[]> jobs() {
        return new ArrayList<>(jobs);
    }

    public synchronized void clear() {
        jobs.clear();
    }

    private void accept() {
        while (true) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                in.transferTo(job);
                synchronized (this) {
                    jobs.add(job.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
