/*
 * Manages one RFCOMM link to a label printer and reports its traffic to a static UI Handler.
 * connect() starts a ConnectThread that opens and connects a socket; on success it calls
 * connected(), which starts a ConnectedThread that reads replies. Outcomes reach the Handler as
 * messages (1 state change, 2 matched reply, 3 written bytes, 6 error, 7 closing) and reach a
 * stack of ConnectListener callbacks. Writes go out only while state is 3: they are split into
 * pieces with a pause after each, and each piece may set a ResponseMatcher that the reader tests
 * buffered bytes against. The thread fields and the state change under the instance lock, and the
 * latest instance is kept statically for PrinterHandler to write through.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bt.AbleBluetoothService;

import logging.AppLogger;

import app.label.PrinterModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Stack;
import java.util.UUID;

import app.util.DeviceInfo;

public class BluetoothPrinter {
    /**
     * Every text write is encoded with this charset, whatever defaultCharset holds.
     */
    public static final Charset cp1252Charset = Charset.forName("Cp1252");
    public static Charset defaultCharset = null;
    /**
     * Service UUID passed to both the secure and the insecure service-record socket factories in
     * ConnectThread.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * connect() pushes callbacks here; each outcome pops one, the reader on connection and
     * sendConnectFailed() on failure. Being a stack, the newest callback is served first, and
     * older ones stay queued when attempts overlap.
     */
    public Stack connectCallbacks = new Stack();
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Set only by requestClose() and cleared by connect(); the reader checks it when a read fails
     * to choose between sendClosing() and sendConnectionLost().
     */
    public boolean closeRequested;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    /**
     * This class only ever sets it to 4.
     */
    public int connectionPhase = 4;
    public BluetoothDevice device = null;
    public final PrinterModel printerModel;
    /**
     * Set by ConnectedThread.write before each send and cleared by the reader after a match; while
     * it is null, replies are buffered but never posted.
     */
    public ResponseMatcher responseMatcher = null;
    /**
     * 0 after a disconnect or failure, 2 once connect() has started a ConnectThread, 3 once
     * connected() has started the reader. Writes go out only at 3, and every change goes through
     * setState(), which posts it.
     */
    public volatile int state = 0;
    public volatile int counter = 0;
    public boolean secureConnection = false;
    /**
     * The constructor replaces this with printerModel.getWidth(); it serves both as the pause
     * between written pieces and as the wait in connected().
     */
    public int writeDelayMillis = 1000;


    /**
     * Static, so every instance posts to whichever handler was set last.
     */
    public static volatile Handler uiHandler;
    public static boolean debugLogging = false;
    /**
     * The most recently constructed printer; PrinterHandler.sendCommand writes through it.
     */
    public static BluetoothPrinter instance = null;

    /**
     * Opens the socket off the caller's thread; its blocking connect() ends either in connected()
     * or in sendConnectFailed().
     */
    public class ConnectThread extends Thread {
        public final BluetoothDevice device;
        public volatile boolean running = true;
        public final BluetoothSocket socket;

        /**
         * PRINTEK_MTP400 gets an insecure socket and every other model a secure one. If that
         * factory throws, the reflective factory on channel 1 is tried, then the insecure
         * service-record factory. An IOException on that last path leaves the socket null, which
         * run() reports as a failed connect.
         */
        public ConnectThread(BluetoothDevice device, boolean secure) {
            BluetoothSocket tmp = null;
            this.device = device;
            try {
                if (BluetoothPrinter.this.printerModel == PrinterModel.PRINTEK_MTP400) {
                    try {
                        tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothPrinter.sppUuid);
                    } catch (IOException e) {
                        Log.e("APAT>BTPRINTER>", "Error creating insecure rfcomm socket to printer, for this device:" + DeviceInfo.getDeviceInfo());
                        AppLogger.getInstance().log("Error creating insecure rfcomm socket to printer, for this device:" + DeviceInfo.getDeviceInfo());
                    }
                } else {
                    try {
                        tmp = device.createRfcommSocketToServiceRecord(BluetoothPrinter.sppUuid);
                    } catch (IOException e) {
                        Log.e("APAT>BTPRINTER>", "Error creating  rfcomm socket, for this device:" + DeviceInfo.getDeviceInfo());
                        AppLogger.getInstance().log("Error creating  rfcomm socket, for this device:" + DeviceInfo.getDeviceInfo());
                    }
                }
                if (tmp == null) {
                    // Fall back to the hidden insecure socket factory on channel 1
                    Method method = null;
                    try {
                        method = device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{Integer.TYPE});
                        try {
                            tmp = (BluetoothSocket) method.invoke(device, new Object[]{Integer.valueOf(1)});
                        } catch (IllegalArgumentException e) {
                            Log.e("APAT>BTPRINTER>", "failure creating an insecure SPP bluetooth socket using reflection!", e);
                        } catch (IllegalAccessException e) {
                            Log.e("APAT>BTPRINTER>", "failure creating an insecure SPP bluetooth socket using reflection!", e);
                        } catch (InvocationTargetException e) {
                            Log.e("APAT>BTPRINTER>", "failure creating an insecure SPP bluetooth socket using reflection!", e);
                        }
                    } catch (NoSuchMethodException e) {
                        Log.e("APAT>BTPRINTER>", "failure creating an insecure SPP bluetooth socket using reflection!", e);
                        Log.d("APAT>BTPRINTER>", " older than gingerbread, no reflection possible: creating an insecure socket.");
                        // Reached only when the reflective method is absent; an IOException thrown
                        // here is caught by the outer handler and leaves the socket null.
                        tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothPrinter.sppUuid);
                    }
                }
            } catch (IOException e) {
                Log.e("APAT>BTPRINTER>", "create() failed:IOException:", e);
                Log.e("APAT>BTPRINTER>", "Error creating rfcomm socket, for this device:" + DeviceInfo.getDeviceInfo());
                AppLogger.getInstance().log("Error creating  rfcomm socket, for this device:" + DeviceInfo.getDeviceInfo());
            }
            this.socket = tmp;
        }

        /**
         * running is cleared first, so that a connect() finishing after the cancel yields
         * connected false in run() and the socket is not handed to connected().
         */
        public void cancel() {
            this.running = false;
            closeSocket(false);
        }

        public void closeSocket(boolean connectionFailed) {
            // Locking on the socket stops cancel() from another thread and the failure path in
            // run() from closing it at the same time.
            synchronized (this.socket) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    if (connectionFailed) {
                        Log.e("APAT>BTPRINTER>", "ConnectThread: unable to close() socket during connection failure", e);
                    } else {
                        Log.e("APAT>BTPRINTER>", "ConnectThread: close() of connect socket failed", e);
                    }
                } finally {
                    Log.e("APAT>BTPRINTER>", "ConnectThread: socket close() finally");
                }
            }
        }

        @Override
        public void run() {
            setName("+ConnectThread+");
            boolean connected = false;
            this.running = true;
            // Stops any device discovery in progress before the blocking connect().
            BluetoothPrinter.this.bluetoothAdapter.cancelDiscovery();
            // Every socket factory failed: the connect fails as a refused one does, and the
            // thread is let go, as its cancel() has no socket to close.
            if (this.socket == null) {
                synchronized (BluetoothPrinter.this) {
                    BluetoothPrinter.this.connectThread = null;
                }
                BluetoothPrinter.this.sendConnectFailed();
                return;
            }
            if (this.running) {
                try {
                    this.socket.connect();
                    // A cancel() during the blocking connect leaves connected false, so the socket
                    // is not passed on.
                    connected = this.running;
                } catch (IOException e) {
                    // The socket is released before the failure is reported or the replacement
                    // check is made.
                    closeSocket(true);
                    // An attempt that connect() cancelled and replaced leaves the state and the
                    // pending callback to the new attempt.
                    synchronized (BluetoothPrinter.this) {
                        if (BluetoothPrinter.this.connectThread != this && BluetoothPrinter.this.connectThread != null) {
                            return;
                        }
                    }
                    BluetoothPrinter.this.sendConnectFailed();
                    return;
                } finally {
                    if (this.socket == null) {
                        Log.e("APAT>BTPRINTER>", "ConnectThread: BT connect socket is NULL");
                    }
                }
            }
            // This is cleared before connected() runs: connected() cancels any ConnectThread it
            // finds, and cancelling this one would close the very socket being handed over.
            synchronized (BluetoothPrinter.this) {
                BluetoothPrinter.this.connectThread = null;
            }
            if (this.socket != null && connected) {
                BluetoothPrinter.this.connected(this.socket);
            }
        }
    }

    /**
     * Owns the connected socket and its two streams, and runs the read loop that collects replies
     * until a matcher accepts them.
     */
    public class ConnectedThread extends Thread {
        public InputStream input;
        public OutputStream output;
        public BluetoothSocket socket;
        public volatile boolean running = true;

        /**
         * A stream whose getter throws stays null, and write() then sends nothing.
         */
        public ConnectedThread(BluetoothSocket socket) {
            Log.i("APAT>BTPRINTER>", "ConnectedThread START ");
            this.socket = socket;
            OutputStream tmpOut = null;
            InputStream tmpIn = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("APAT>BTPRINTER>", "temp sockets not created", e);
            }
            this.input = tmpIn;
            this.output = tmpOut;
            setName("++ConnectedThread++");
        }

        /**
         * Closes the input, then the output, then the socket, nulling each field so a second
         * cancel() does nothing. Closing the input makes a blocked read() fail, and run() then
         * reports closing or loss and returns.
         */
        public void cancel() {
            this.running = false;
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (Exception e) {
                    Log.e("APAT>BTPRINTER>", "Error Clossing input stream->" + e);
                    e.printStackTrace();
                }
                this.input = null;
            }
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (Exception e) {
                    Log.e("APAT>BTPRINTER>", "Error Clossing output stream");
                    e.printStackTrace();
                }
                this.output = null;
            }
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (Exception e) {
                    Log.e("APAT>BTPRINTER>", "Error Clossing socket");
                    e.printStackTrace();
                }
                this.socket = null;
            }
        }

        @Override
        public void run() {
            byte[] readBuf = new byte[2048];
            ByteBuffer byteBuffer = ByteBuffer.allocate(2048);
            // The callback for this connection runs once, on the reader thread, before the first
            // read.
            if (!BluetoothPrinter.this.connectCallbacks.isEmpty()) {
                ConnectListener connectCallback = (ConnectListener) BluetoothPrinter.this.connectCallbacks.pop();
                connectCallback.onConnected();
            }
            while (this.running) {
                try {
                    // Accumulate incoming bytes until the pending matcher accepts the response
                    int count = this.input.read(readBuf);
                    // Bytes that no matcher took would overflow the buffer: they are dropped.
                    if (count > byteBuffer.remaining()) {
                        ((Buffer) byteBuffer).clear();
                    }
                    // Example: with 1500 bytes buffered and 600 read, only 548 remain, so the
                    // buffer is cleared first and holds the 600 new bytes afterwards.
                    byteBuffer.put(readBuf, 0, count);
                    int size = byteBuffer.position();
                    byte[] response = new byte[size];
                    // The matcher sees every byte buffered since the last clear, not only this
                    // read. The read-only view is flipped and copied without moving byteBuffer's
                    // position, so the next read appends after these bytes.
                    ByteBuffer buffer = byteBuffer.asReadOnlyBuffer();
                    ((Buffer) buffer).flip();
                    buffer.get(response, 0, size);
                    // The buffer is cleared on a match, or when it would overflow. Without a
                    // matcher, bytes keep accumulating until then.
                    if (BluetoothPrinter.this.responseMatcher != null && BluetoothPrinter.this.responseMatcher.matches(response)) {
                        // Message 2 carries the reply length in arg1 and the bytes in obj;
                        // PrinterHandler parses it for the ABLE_1310BT model.
                        uiHandler.obtainMessage(2, size, -1, response).sendToTarget();
                        BluetoothPrinter.this.responseMatcher = null;
                        ((Buffer) byteBuffer).clear();
                    }
                } catch (InterruptedIOException iie) {
                    // An interrupted read is only logged, and the loop reads again.
                    Log.w("APAT>BTPRINTER>", "Interrupted disconnect " + iie.getMessage());
                } catch (IOException ioe) {
                    Log.w("APAT>BTPRINTER>", "Connected thread exception:  " + ioe.getMessage());
                    // A close requested through requestClose() is reported as closing; any other
                    // stream failure is reported as a lost connection.
                    if (BluetoothPrinter.this.closeRequested) {
                        Log.d("APAT>BTPRINTER>", "Connection closing on our request");
                        BluetoothPrinter.this.sendClosing();
                    } else {
                        Log.d("APAT>BTPRINTER>", "Remote device disconnected");
                        BluetoothPrinter.this.sendConnectionLost();
                    }
                    return;
                }
            }
        }

        /**
         * The matcher is set before writing so a quick reply is tested against it. Write errors
         * are swallowed, and message 3 is posted only after a successful flush. A stream that
         * cancel() has already let go writes nothing.
         */
        public void write(byte[] buffer, ResponseMatcher rMatcher) {
            BluetoothPrinter.this.responseMatcher = rMatcher;
            OutputStream output = this.output;
            if (output == null) {
                return;
            }
            try {
                output.write(buffer);
                output.flush();
                uiHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The reader tests this against all bytes buffered since the last match; returning true posts
     * those bytes as message 2 and drops the matcher.
     */
    public interface ResponseMatcher {
        boolean matches(byte[] response);
    }

    /**
     * Splits the bytes with CommandEncoder.split at 1024 and writes each piece through
     * writeToThread with the same matcher, sleeping delay ms after each piece, the last included.
     * The caller is therefore blocked for roughly pieces times delay. Null or empty input writes
     * nothing, pieces are dropped while state is not 3, and an interrupted sleep is logged before
     * the loop goes on.
     */
    public final void writeChunks(byte[] bytes, ResponseMatcher rMatcher, int delay) {
        if (bytes != null && bytes.length > 0) {
            byte[][] chunks = CommandEncoder.split(bytes, 1024);
            int length = chunks.length;
            for (int i = 0; i < length; i++) {
                writeToThread(chunks[i], rMatcher);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void writeString(String data, ResponseMatcher rMatcher) {
        // String.getBytes(Charset) replaces characters that Cp1252 cannot map with the charset's
        // replacement byte.
        writeChunks(data.getBytes(cp1252Charset), rMatcher, this.writeDelayMillis);
    }

    public void writeBytes(byte[] label, ResponseMatcher rMatcher) {
        // While not connected, nothing is written; message 6 with error 0 is posted instead, which
        // PrinterHandler shows as a not-connected alert.
        if (this.state != 3) {
            Message msg = uiHandler.obtainMessage(6);
            Bundle bundle = new Bundle();
            bundle.putLong("error", 0L);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
            return;
        }
        writeChunks(label, rMatcher, this.writeDelayMillis);
    }

    public void writeHex(String label, ResponseMatcher rMatcher) {
        if (label.length() > 0) {
            // Unlike writeBytes and writeText, this has no state check: a write made while not
            // connected is dropped in writeToThread and posts no message. An empty string writes
            // nothing.
            writeChunks(AbleBluetoothService.hexStringToBytes(label), rMatcher, this.writeDelayMillis);
        }
    }

    public void writeText(String text, ResponseMatcher rMatcher) {
        if (this.state != 3) {
            Message msg = uiHandler.obtainMessage(6);
            Bundle bundle = new Bundle();
            bundle.putLong("error", 0L);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
            return;
        }
        writeString(text, rMatcher);
    }

    public BluetoothPrinter(Handler handler, PrinterModel printerModel) {
        // The handler and this instance go into static fields, so constructing another printer
        // redirects both.
        setHandler(handler);
        instance = this;
        this.printerModel = printerModel;
        // The model's width becomes the write delay in milliseconds.
        this.writeDelayMillis = printerModel.getWidth();
        if (defaultCharset == null) {
            defaultCharset = cp1252Charset;
        }
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The callback is pushed, any previous attempt and connection are cancelled, and a new
     * ConnectThread starts before state becomes 2. The method is synchronized, so it cannot
     * interleave with connected(), disconnect() or the thread's own field reset.
     */
    public synchronized void connect(BluetoothDevice device, ConnectListener connectCallback, boolean secure) {
        this.closeRequested = false;
        this.secureConnection = secure;
        // A null callback pushes nothing, so the next outcome pops an earlier caller's callback,
        // if one is left.
        if (connectCallback != null) {
            this.connectCallbacks.add(connectCallback);
        }
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        this.connectThread = new ConnectThread(device, secure);
        this.connectThread.start();
        setDevice(device);
        setState(2);
    }

    /**
     * Called by ConnectThread after a successful connect, once it has cleared connectThread.
     */
    public synchronized void connected(BluetoothSocket socket) {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        this.connectedThread = new ConnectedThread(socket);
        this.connectedThread.start();
        setConnectionPhase(4);
        setState(3);
        try {
            // The sleep of writeDelayMillis happens while the lock is held, so writeToThread,
            // getState and the other synchronized methods wait until it ends.
            Thread.sleep(this.writeDelayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 7 with closing set to 4 is the case PrinterHandler answers with its closing dialog.
     */
    public final void sendClosing() {
        setState(0);
        Message msg = uiHandler.obtainMessage(7);
        Bundle bundle = new Bundle();
        bundle.putLong("closing", 4);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    /**
     * Error 1 maps to the unable-to-connect alert in PrinterHandler; the newest pending callback
     * is then popped and gets onConnectionFailed with an empty reason.
     */
    public final void sendConnectFailed() {
        setState(0);
        Message msg = uiHandler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putLong("error", 1);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
        if (!this.connectCallbacks.isEmpty()) {
            ((ConnectListener) this.connectCallbacks.pop()).onConnectionFailed("");
            Log.e("APAT>BTPRINTER>", "connectCallback - connectionFailed>");
        }
    }

    /**
     * Error 2 matches none of PrinterHandler's alert cases, so no alert is shown, and no callback
     * is popped here.
     */
    public final void sendConnectionLost() {
        setState(0);
        Message msg = uiHandler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putLong("error", 2);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    /**
     * The reader is stopped before any connect attempt. closeRequested stays set until the next
     * connect(), so the reader reports a requested close as closing. Synchronized, so a writer
     * never sees state 3 without its thread.
     */
    public final synchronized void disconnect() {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        setState(0);
        setConnectionPhase(4);
    }

    public void requestClose() {
        // The flag is set before disconnect() closes the streams, because the reader reads it when
        // its read fails.
        this.closeRequested = true;
        disconnect();
    }

    public synchronized int getState() {
        return this.state;
    }

    /**
     * Every call posts message 1 with the state in arg1, even when the value is unchanged.
     * PrinterHandler answers state 3 by sending a hex command for the ABLE_1310BT model.
     */
    public final synchronized void setState(int state) {
        this.state = state;
        uiHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public void setHandler(Handler handler) {
        // Must be set before any state change or error, since those post to it; the constructor
        // calls this first.
        uiHandler = handler;
        Log.i("APAT>BTPRINTER>", "Create handler" + handler.toString());
    }

    public final void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public final synchronized void setConnectionPhase(int phase) {
        this.connectionPhase = phase;
    }

    /**
     * Same cancellation as disconnect(), but state and phase are left alone and nothing is posted.
     */
    public synchronized void cancelThreads() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
    }

    public void writeToThread(byte[] buffer, ResponseMatcher rMatcher) {
        ConnectedThread connectedThread;
        // The state check and the thread read happen together under the lock, while the write runs
        // outside it, so a slow stream does not block connect() or disconnect(). If the thread is
        // cancelled after this point, its nulled stream makes write() send nothing.
        synchronized (this) {
            if (this.state != 3) {
                return;
            }
            connectedThread = this.connectedThread;
        }
        connectedThread.write(buffer, rMatcher);
    }
}
