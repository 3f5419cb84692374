// Stand-in for a Bluetooth label printer (the ZPL printers and the Able raster printer the app
// prints to), not the device: it takes the app's side of one serial link over plain streams, keeps
// every byte it receives and answers the Able status query the way the app reads the reply.
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One printer on one link. The status query is GS I 3 (1D 49 03); the reply is two bytes, the
 * status flags first (1 head up, 2 mechanism running, 4 buffer empty, 8 paper out, 32 spooling,
 * 64 error) and 0. Everything else is only kept.
 */
public class LabelPrinterStandIn {
    public static final int HEAD_UP = 1;
    public static final int MECHANISM_RUNNING = 2;
    public static final int BUFFER_EMPTY = 4;
    public static final int PAPER_OUT = 8;
    public static final int SPOOLING = 32;
    public static final int ERROR = 64;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile int status = BUFFER_EMPTY;
    private int statusQueries;
    private Thread link;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads what the app sends until the app closes its side, answering each status query on
     * the same thread (the pipes of a shadow socket want one long-lived writer).
     */
    public synchronized void serve(final InputStream fromApp, final OutputStream toApp) {
        link = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    int n;
                    while ((n = fromApp.read(buffer)) != -1) {
                        for (int i = 0; i < n; i++) {
                            if (take(buffer[i])) {
                                toApp.write(new byte[]{(byte) status, 0});
                                toApp.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                    // the app dropped the link
                }
            }
        }, "label printer stand-in");
        link.start();
    }

    /** Keeps one byte; true when it completes a status query. */
    private synchronized boolean take(byte b) {
        received.write(b);
        byte[] all = received.toByteArray();
        int n = all.length;
        boolean query = n >= 3 && all[n - 3] == 0x1D && all[n - 2] == 0x49 && all[n - 1] == 0x03;
        if (query) {
            statusQueries++;
        }
        return query;
    }

    /** Waits until the app has closed the link or the time is up; true when it is closed. */
    public boolean awaitClosed(long millis) throws InterruptedException {
        Thread t;
        synchronized (this) {
            t = link;
        }
        if (t != null) {
            t.join(millis);
        }
        return t == null || !t.isAlive();
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** The bytes received, read as the Cp1252 text the app writes labels in. */
    public String receivedText() {
        return new String(received(), Charset.forName("Cp1252"));
    }

    public synchronized int statusQueries() {
        return statusQueries;
    }
}
