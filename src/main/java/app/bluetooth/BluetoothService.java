package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import events.BtEvent;
import events.BtEventType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The app's Bluetooth SPP link to the connected instrument. One instance is shared by all screens;
 * getInstance(Handler) points it at the screen that asks last.
 * <p>
 * States: 0 none, 2 connecting, 3 connected, 5 reconnecting. Modes: 4 normal, 5 reconnect loop
 * running. Handler messages: 1 state change (arg1 state), 2 line read outside a command (obj
 * String), 4 connected ("device_name"), 6 error ("error": 0 not connected, 1 connect failed,
 * 2 connection lost, 3 reconnect failed; in mode 5 one message per failed attempt), 7 closing on
 * request ("closing" = 4). Every state change is also posted as a BtEvent BT_STATUS on the main
 * thread. Timeouts of sendCommand come back as BluetoothException; the callers post their own
 * message 9.
 */
public class BluetoothService {
    public static final String TAG = "APAT>BTSERVICE>";
    /**
     * ISO-8859-1 maps each of the 256 byte values to exactly one character, so text and bytes
     * convert one to one.
     */
    public static final Charset latin1Charset = Charset.forName("ISO-8859-1");
    /**
     * Standard Serial Port Profile UUID.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_RECONNECTING = 5;

    public static final int MODE_NORMAL = 4;
    public static final int MODE_RECONNECT = 5;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_ERROR = 6;
    public static final int MESSAGE_CLOSING = 7;

    public static final long ERROR_NOT_CONNECTED = 0;
    public static final long ERROR_CONNECT_FAILED = 1;
    public static final long ERROR_CONNECTION_LOST = 2;
    public static final long ERROR_RECONNECT_FAILED = 3;

    /**
     * sendLongText writes in pieces of this many bytes with a short pause between them, so the
     * instrument's receive buffer keeps up.
     */
    public static final int LONG_TEXT_CHUNK = 256;
    public static final int LONG_TEXT_PAUSE_MS = 50;
    /**
     * Pause between two attempts of the reconnect loop.
     */
    public static final int RECONNECT_PAUSE_MS = 2000;

    public static BluetoothService instance = null;
    public static volatile Handler handler;

    public final BluetoothAdapter bluetoothAdapter;
    public volatile int state = STATE_NONE;
    public volatile int mode = MODE_NORMAL;
    public volatile int connectionAttempts = 0;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    public ReconnectThread reconnectThread;
    /**
     * The device of the last connect call and its socket options; the reconnect loop uses them.
     */
    public BluetoothDevice device = null;
    public boolean useOldMethod = false;
    public boolean useInsecureMethod = false;
    /**
     * Text from sendText/sendLongText and lines read outside a command use this charset.
     */
    public Charset charset = Charset.forName("Cp1252");
    public String lineTerminator = "\r";
    public final StringBuilder lineBuffer = new StringBuilder();
    /**
     * The command waiting for its reply; null when the reader is free.
     */
    public volatile PendingReply pendingReply = null;
    public final Object commandLock = new Object();

    public static class BluetoothException extends Exception {
        public BluetoothException(String message) {
            super(message);
        }
    }

    /**
     * Collects the reply to one command. The bytes read so far are decoded as a whole and passed
     * to the matcher after every read.
     */
    public static class PendingReply {
        public final ResponseMatcher matcher;
        public final Charset charset;
        public final ByteArrayOutputStream received = new ByteArrayOutputStream();
        public String answer = null;
        public String failure = null;

        public PendingReply(ResponseMatcher matcher, Charset charset) {
            this.matcher = matcher;
            this.charset = charset;
        }

        public synchronized void append(byte[] data, int length) {
            if (answer != null || failure != null) {
                return;
            }
            received.write(data, 0, length);
            String text = new String(received.toByteArray(), charset);
            boolean matched = false;
            try {
                matched = matcher == null || matcher.matches(text);
            } catch (RuntimeException e) {
                // A matcher looking at a partial reply counts as no match yet.
                Log.w(TAG, "Matcher failed on partial reply: " + e);
            }
            if (matched) {
                answer = text;
                notifyAll();
            }
        }

        public synchronized void fail(String reason) {
            if (answer == null && failure == null) {
                failure = reason;
                notifyAll();
            }
        }

        /**
         * Waits until the reply matched, the link failed or the time ran out.
         */
        public synchronized String await(int timeoutMs) throws BluetoothException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (answer == null && failure == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new BluetoothException("Interrupted while waiting for reply");
                }
            }
            if (answer != null) {
                return answer;
            }
            if (failure != null) {
                throw new BluetoothException(failure);
            }
            throw new BluetoothException("No reply within " + timeoutMs + " ms");
        }
    }

    public BluetoothService() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns the shared service, creating it on first use, and makes handler the receiver of
     * its messages.
     */
    public static synchronized BluetoothService getInstance(Handler newHandler) {
        if (instance == null) {
            instance = new BluetoothService();
        }
        handler = newHandler;
        return instance;
    }

    /**
     * The shared service, or null if no screen has created it yet.
     */
    public static synchronized BluetoothService peekInstance() {
        return instance;
    }

    public synchronized int getState() {
        return this.state;
    }

    public int getMode() {
        return this.mode;
    }

    public int getConnectionAttempts() {
        return this.connectionAttempts;
    }

    /**
     * Lines read outside a command end with this terminator; each is posted as message 2.
     */
    public synchronized void setLineTerminator(String terminator) {
        this.lineTerminator = terminator;
    }

    /**
     * Every state change posts message 1 with the new state in arg1 and a BT_STATUS event.
     */
    public final synchronized void setState(int newState) {
        Log.d(TAG, "setState " + this.state + " -> " + newState);
        this.state = newState;
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
        final BtEvent event = new BtEvent();
        event.setType(BtEventType.BT_STATUS);
        event.argument1 = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    public final void sendError(long code) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage(MESSAGE_ERROR);
        Bundle bundle = new Bundle();
        bundle.putLong("error", code);
        msg.setData(bundle);
        h.sendMessage(msg);
    }

    public final void sendClosing() {
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage(MESSAGE_CLOSING);
        Bundle bundle = new Bundle();
        bundle.putLong("closing", 4);
        msg.setData(bundle);
        h.sendMessage(msg);
    }

    public final void sendDeviceName(BluetoothDevice connectedDevice) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        String name;
        try {
            name = connectedDevice.getName();
        } catch (SecurityException e) {
            name = connectedDevice.getAddress();
        }
        Message msg = h.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", name);
        msg.setData(bundle);
        h.sendMessage(msg);
    }

    /**
     * Back to idle: any link or connect attempt is dropped.
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Stops everything, the reconnect loop included.
     */
    public synchronized void stop() {
        stopReconnect();
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * A connect asked for by the user: a running reconnect loop is stopped first.
     */
    public synchronized void connect(BluetoothDevice remoteDevice, boolean oldMethod, boolean insecureMethod) {
        stopReconnect();
        connectDevice(remoteDevice, oldMethod, insecureMethod);
    }

    /**
     * Drops the current link and starts connecting to remoteDevice in the background. oldMethod
     * opens the socket on RFCOMM channel 1 through the hidden factory; insecureMethod opens an
     * unauthenticated socket (no pairing); otherwise a secure SPP socket is used.
     */
    public synchronized void connectDevice(BluetoothDevice remoteDevice, boolean oldMethod, boolean insecureMethod) {
        Log.d(TAG, "connect to: " + remoteDevice);
        cancelThreads();
        this.device = remoteDevice;
        this.useOldMethod = oldMethod;
        this.useInsecureMethod = insecureMethod;
        this.connectThread = new ConnectThread(remoteDevice, oldMethod, insecureMethod);
        this.connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Closes the link without telling the screens anything but the new state.
     */
    public synchronized void disconnect() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Closes the link because the user or the app asked for it: no reconnect follows, and
     * message 7 (closing 4) is posted if a link was open or being opened.
     */
    public synchronized void disconnectByRequest() {
        stopReconnect();
        boolean wasOpen = this.connectedThread != null || this.connectThread != null;
        cancelThreads();
        setState(STATE_NONE);
        if (wasOpen) {
            sendClosing();
        }
    }

    /**
     * Tries to connect again to the last device, up to attempts times, 2 s apart. Each failed
     * attempt but the last posts error 1 in mode 5; when all fail, mode returns to 4, state to 0
     * and error 3 is posted.
     */
    public synchronized void startReconnect(int attempts) {
        if (this.device == null) {
            sendError(ERROR_RECONNECT_FAILED);
            return;
        }
        stopReconnect();
        cancelThreads();
        this.mode = MODE_RECONNECT;
        this.connectionAttempts = 0;
        setState(STATE_RECONNECTING);
        this.reconnectThread = new ReconnectThread(this.device, attempts);
        this.reconnectThread.start();
    }

    public synchronized void stopReconnect() {
        if (this.reconnectThread != null) {
            this.reconnectThread.cancel();
            this.reconnectThread = null;
        }
        this.mode = MODE_NORMAL;
    }

    public synchronized void cancelThreads() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        PendingReply reply = this.pendingReply;
        if (reply != null) {
            reply.fail("Connection closed");
        }
        synchronized (this.lineBuffer) {
            this.lineBuffer.setLength(0);
        }
    }

    /**
     * Called once a socket is open: starts the reader and reports state 3.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice connectedDevice) {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        this.connectThread = null;
        this.device = connectedDevice;
        this.connectedThread = new ConnectedThread(socket);
        this.connectedThread.start();
        this.mode = MODE_NORMAL;
        sendDeviceName(connectedDevice);
        setState(STATE_CONNECTED);
    }

    public final void connectionFailed(ConnectThread thread) {
        synchronized (this) {
            if (this.connectThread != thread) {
                // Replaced or cancelled in the meantime.
                return;
            }
            this.connectThread = null;
            setState(STATE_NONE);
        }
        sendError(ERROR_CONNECT_FAILED);
    }

    public final void connectionLost(ConnectedThread thread) {
        synchronized (this) {
            if (this.connectedThread != thread) {
                return;
            }
            this.connectedThread = null;
            PendingReply reply = this.pendingReply;
            if (reply != null) {
                reply.fail("Connection lost");
            }
            setState(STATE_NONE);
        }
        sendError(ERROR_CONNECTION_LOST);
    }

    /**
     * Opens (but does not connect) the RFCOMM socket for the chosen method.
     */
    public static BluetoothSocket createSocket(BluetoothDevice remoteDevice, boolean oldMethod, boolean insecureMethod)
            throws IOException {
        BluetoothSocket socket = null;
        if (oldMethod) {
            try {
                Method method = remoteDevice.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE});
                socket = (BluetoothSocket) method.invoke(remoteDevice, new Object[]{Integer.valueOf(1)});
            } catch (Exception e) {
                Log.e(TAG, "failure creating an SPP bluetooth socket on channel 1 using reflection!", e);
            }
        }
        if (socket == null) {
            if (insecureMethod) {
                socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
            } else {
                socket = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);
            }
        }
        return socket;
    }

    public final void cancelDiscovery() {
        if (this.bluetoothAdapter == null) {
            return;
        }
        try {
            // An active scan slows RFCOMM connects.
            this.bluetoothAdapter.cancelDiscovery();
        } catch (SecurityException e) {
            Log.w(TAG, "cancelDiscovery not permitted: " + e.getMessage());
        }
    }

    public static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() of socket failed", e);
        }
    }

    public class ConnectThread extends Thread {
        public final BluetoothDevice device;
        public final boolean oldMethod;
        public final boolean insecureMethod;
        public volatile boolean running = true;
        public volatile BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device, boolean oldMethod, boolean insecureMethod) {
            this.device = device;
            this.oldMethod = oldMethod;
            this.insecureMethod = insecureMethod;
            setName("+ConnectThread+");
            setDaemon(true);
        }

        public void cancel() {
            this.running = false;
            closeQuietly(this.socket);
        }

        @Override
        public void run() {
            cancelDiscovery();
            try {
                this.socket = createSocket(this.device, this.oldMethod, this.insecureMethod);
                if (!this.running) {
                    closeQuietly(this.socket);
                    return;
                }
                this.socket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed: " + e.getMessage());
                closeQuietly(this.socket);
                if (this.running) {
                    connectionFailed(this);
                }
                return;
            }
            synchronized (BluetoothService.this) {
                if (!this.running || BluetoothService.this.connectThread != this) {
                    closeQuietly(this.socket);
                    return;
                }
                connected(this.socket, this.device);
            }
        }
    }

    /**
     * Reads everything the instrument sends. While a command waits, the bytes go to its reply;
     * otherwise they are cut into lines at the terminator and posted as message 2.
     */
    public class ConnectedThread extends Thread {
        public final BluetoothSocket socket;
        public InputStream input;
        public OutputStream output;
        public volatile boolean running = true;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not available", e);
            }
            this.input = tmpIn;
            this.output = tmpOut;
            setName("++ConnectedThread++");
            setDaemon(true);
        }

        /**
         * Closing the streams and the socket unblocks read() in run(), which then exits quietly.
         */
        public void cancel() {
            this.running = false;
            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing input stream", e);
            }
            try {
                if (this.output != null) {
                    this.output.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing output stream", e);
            }
            closeQuietly(this.socket);
        }

        @Override
        public void run() {
            byte[] readBuf = new byte[2048];
            while (this.running) {
                int count;
                try {
                    if (this.input == null) {
                        throw new IOException("no input stream");
                    }
                    count = this.input.read(readBuf);
                    if (count < 0) {
                        throw new IOException("end of stream");
                    }
                } catch (IOException e) {
                    if (this.running) {
                        Log.w(TAG, "Remote device disconnected: " + e.getMessage());
                        cancel();
                        connectionLost(this);
                    }
                    return;
                }
                if (count > 0) {
                    received(readBuf, count);
                }
            }
        }

        public boolean write(byte[] bytes) {
            OutputStream out = this.output;
            if (out == null) {
                return false;
            }
            try {
                synchronized (this) {
                    out.write(bytes);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
                return false;
            }
        }
    }

    public class ReconnectThread extends Thread {
        public final BluetoothDevice device;
        public final int attempts;
        public volatile boolean running = true;
        public volatile BluetoothSocket socket;

        public ReconnectThread(BluetoothDevice device, int attempts) {
            this.device = device;
            this.attempts = attempts;
            setName("+ReconnectThread+");
            setDaemon(true);
        }

        public void cancel() {
            this.running = false;
            interrupt();
            closeQuietly(this.socket);
        }

        @Override
        public void run() {
            for (int attempt = 1; attempt <= this.attempts && this.running; attempt++) {
                BluetoothService.this.connectionAttempts = attempt;
                cancelDiscovery();
                try {
                    this.socket = createSocket(this.device, BluetoothService.this.useOldMethod,
                            BluetoothService.this.useInsecureMethod);
                    this.socket.connect();
                    synchronized (BluetoothService.this) {
                        if (!this.running) {
                            closeQuietly(this.socket);
                            return;
                        }
                        BluetoothService.this.reconnectThread = null;
                        connected(this.socket, this.device);
                    }
                    return;
                } catch (IOException | SecurityException e) {
                    Log.w(TAG, "Reconnect attempt " + attempt + " failed: " + e.getMessage());
                    closeQuietly(this.socket);
                    this.socket = null;
                }
                if (!this.running) {
                    return;
                }
                if (attempt < this.attempts) {
                    // The last failure is reported as error 3 below instead.
                    sendError(ERROR_CONNECT_FAILED);
                    try {
                        Thread.sleep(RECONNECT_PAUSE_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            synchronized (BluetoothService.this) {
                if (!this.running || BluetoothService.this.reconnectThread != this) {
                    return;
                }
                BluetoothService.this.reconnectThread = null;
                BluetoothService.this.mode = MODE_NORMAL;
                setState(STATE_NONE);
            }
            sendError(ERROR_RECONNECT_FAILED);
        }
    }

    public final void received(byte[] data, int count) {
        PendingReply reply = this.pendingReply;
        if (reply != null) {
            reply.append(data, count);
            return;
        }
        String text = new String(data, 0, count, this.charset);
        Handler h = handler;
        synchronized (this.lineBuffer) {
            this.lineBuffer.append(text);
            String terminator = this.lineTerminator;
            if (terminator == null || terminator.length() == 0) {
                if (h != null) {
                    h.obtainMessage(MESSAGE_READ, this.lineBuffer.length(), -1, this.lineBuffer.toString())
                            .sendToTarget();
                }
                this.lineBuffer.setLength(0);
                return;
            }
            int end;
            while ((end = this.lineBuffer.indexOf(terminator)) >= 0) {
                String line = this.lineBuffer.substring(0, end);
                this.lineBuffer.delete(0, end + terminator.length());
                if (h != null) {
                    h.obtainMessage(MESSAGE_READ, line.length(), -1, line).sendToTarget();
                }
            }
        }
    }

    /**
     * The writer thread is read under the lock; the write itself is done outside it.
     */
    public final ConnectedThread connectedWriter() {
        synchronized (this) {
            if (this.state != STATE_CONNECTED) {
                return null;
            }
            return this.connectedThread;
        }
    }

    /**
     * Writes command (encoded with charset) and waits up to timeoutMs for a reply accepted by
     * matcher. The reply is everything read since the write, decoded with charset. Commands are
     * sent one at a time.
     */
    public String sendCommand(String command, ResponseMatcher matcher, int timeoutMs, Charset replyCharset)
            throws BluetoothException {
        synchronized (this.commandLock) {
            ConnectedThread writer = connectedWriter();
            if (writer == null) {
                throw new BluetoothException("Not connected");
            }
            PendingReply reply = new PendingReply(matcher, replyCharset);
            synchronized (this.lineBuffer) {
                this.lineBuffer.setLength(0);
            }
            // The reply is registered before writing so a quick answer is not lost.
            this.pendingReply = reply;
            try {
                if (!writer.write(command.getBytes(replyCharset))) {
                    throw new BluetoothException("Write failed");
                }
                return reply.await(timeoutMs);
            } finally {
                this.pendingReply = null;
            }
        }
    }

    /**
     * When not connected, posts error 0 and returns false instead of writing.
     */
    public final boolean write(byte[] bytes) {
        ConnectedThread writer = connectedWriter();
        if (writer == null) {
            sendError(ERROR_NOT_CONNECTED);
            return false;
        }
        return writer.write(bytes);
    }

    /**
     * Sends text as it is; the caller adds the terminator.
     */
    public void sendText(String text) {
        write(text.getBytes(this.charset));
    }

    /**
     * Sends a long text in pieces of LONG_TEXT_CHUNK bytes with a short pause after each.
     */
    public void sendLongText(String text) {
        byte[] bytes = text.getBytes(this.charset);
        for (int offset = 0; offset < bytes.length; offset += LONG_TEXT_CHUNK) {
            int length = Math.min(LONG_TEXT_CHUNK, bytes.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(bytes, offset, chunk, 0, length);
            if (!write(chunk)) {
                return;
            }
            try {
                Thread.sleep(LONG_TEXT_PAUSE_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Sends each character as one byte (ISO-8859-1), for binary frames built as strings.
     */
    public void sendRaw(String data) {
        write(data.getBytes(latin1Charset));
    }
}
