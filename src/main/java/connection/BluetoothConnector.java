/*
 * Opens an RFCOMM socket to one device by trying a list of service UUIDs in order. When no list is
 * given, a one-entry list is used instead. connect stores the first socket that connects in the
 * shared socket field, and getInputStream and close both act on that field, so connect must
 * succeed before anything is read. close clears the field before closing the socket, so the
 * connector counts as disconnected even if the close throws.
 */
package connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to a device, trying each candidate service UUID in turn; without
 * candidates the Serial Port Profile UUID is used.
 */
public class BluetoothConnector {
    public static final String TAG = "BluetoothConnector";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Pause after closing, so the channel is released before the next connect.
     */
    public static final int CLOSE_DELAY_MS = 200;

    public final BluetoothDevice device;
    public final boolean secure;
    public final BluetoothAdapter adapter;
    public final List<UUID> uuidCandidates;
    public BluetoothSocket socket;

    public BluetoothConnector(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, List<UUID> uuidCandidates) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        // A null or empty list becomes a new list holding only SPP_UUID, so connect has at least
        // one UUID to try. A non-empty list is stored as passed in.
        if (uuidCandidates == null || uuidCandidates.isEmpty()) {
            this.uuidCandidates = new ArrayList<>();
            this.uuidCandidates.add(SPP_UUID);
        } else {
            this.uuidCandidates = uuidCandidates;
        }
    }

    /**
     * Connects with the first candidate UUID that works; throws the last failure if none does.
     */
    public void connect() throws IOException {
        IOException lastError = null;
        for (UUID uuid : uuidCandidates) {
            try {
                // Discovery is cancelled before every attempt. A missing adapter is skipped, and a
                // refused permission is only logged, so neither one stops the connect.
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
            } catch (SecurityException e) {
                Log.w(TAG, "cancelDiscovery not permitted: " + e.getMessage());
            }
            BluetoothSocket candidate = null;
            try {
                candidate = secure
                        ? device.createRfcommSocketToServiceRecord(uuid)
                        : device.createInsecureRfcommSocketToServiceRecord(uuid);
                candidate.connect();
                socket = candidate;
                return;
            } catch (IOException e) {
                Log.w(TAG, "Connect with " + uuid + " failed: " + e.getMessage());
                lastError = e;
                // If socket creation throws, candidate stays null and there is nothing to close.
                // Otherwise the socket that failed to connect is closed before the next UUID is
                // tried.
                if (candidate != null) {
                    try {
                        candidate.close();
                    } catch (IOException closeError) {
                        Log.w(TAG, "Close after failed connect: " + closeError.getMessage());
                    }
                }
            }
        }
        // This is reached only after every UUID has failed, so the caller gets the exception from
        // the last attempt.
        throw lastError != null ? lastError : new IOException("No UUID to connect with");
    }

    public InputStream getInputStream() throws IOException {
        if (socket == null) {
            throw new IOException("Not connected");
        }
        return socket.getInputStream();
    }

    public void close() throws IOException, InterruptedException {
        if (socket != null) {
            BluetoothSocket open = socket;
            socket = null;
            open.close();
            Thread.sleep(CLOSE_DELAY_MS);
        }
    }
}
