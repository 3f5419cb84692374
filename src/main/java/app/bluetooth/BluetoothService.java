package app.bluetooth;

/**
 * The app's Bluetooth SPP link to the connected instrument.
 */
public class BluetoothService {
}
