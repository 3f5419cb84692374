/*
 * Base class for printer connectors: it keeps the printer model, context and Bluetooth adapter
 * given at construction. Subclasses implement print and report progress through
 * ConnectionCallback.
 */
package app.label;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.bluetooth.BluetoothPrinter;

public abstract class PrinterConnector {
    /**
     * Static, so one flag is shared by every connector in the process.
     */
    public static boolean connecting = false;
    public PrinterModel printerModel;
    public Context context;
    public BluetoothAdapter bluetoothAdapter;


    public PrinterConnector(PrinterModel printerModel, Context context, BluetoothAdapter bluetoothAdapter) {
        this.printerModel = printerModel;
        this.context=context;
        this.bluetoothAdapter=bluetoothAdapter;
    }

    // callbacks for printer connection events
    public interface ConnectionCallback{
        public void onConnected();
        public void onFinished();
        public void onError();
        public void onDisconnected();
    }

    /**
     * Sends contentToPrint (and extra, when the printer takes one) over printer, reporting through
     * callback.
     */
    public abstract void print(Object contentToPrint, Object extra, ConnectionCallback callback, BluetoothPrinter printer);

    /**
     * Returns checkQrLength's message for the quoted V3 record in qrCode.
     */
    public static String qrLengthMessage(String qrCode) {
        return LabelParseUtils.checkQrLength(qrCode);
    }
}
