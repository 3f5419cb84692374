/*
 * Callbacks BluetoothPrinter pops once for each connect outcome.
 */
package app.bluetooth;

public interface ConnectListener {
    void onConnected();
    void onConnectionFailed(String reason);
}
