package app.bluetooth3;

/**
 * Implemented by the screen that owns a BluetoothHandler; told when connecting to the instrument
 * failed.
 */
public interface BluetoothCallback {
    void onConnectionError();
}
