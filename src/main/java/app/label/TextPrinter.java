/*
 * Sends plain text, with an optional second text, to a Bluetooth printer. print checks the content
 * and runs a TextPrintTask through AsyncCaller; the task reads the saved printer address and the
 * connection-method preference, then connects. RawConnectCallback writes the text, pauses, writes
 * the extra, requests close and reports completion to the ConnectionCallback.
 */
package app.label;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import app.bluetooth.BluetoothPrinter;
import app.bluetooth.ConnectListener;
import app.util.AsyncCaller;

/**
 * Simple printer wrapper that sends text content.
 */
public class TextPrinter extends PrinterConnector {

    public TextPrinter(PrinterModel printerModel, Context context1, BluetoothAdapter bluetoothAdapter1) {
        super(printerModel, context1, bluetoothAdapter1);
    }

    @Override
    public void print(Object contentToPrint, Object extra, ConnectionCallback callback, BluetoothPrinter printer) {
        // Content must be a String or null; any other type throws ClassCastException here.
        String zplContent = (String) contentToPrint;
        // A builder that has no label for this printer and region gives null: nothing is sent
        // and the caller is told that the job is over.
        if (zplContent == null) {
            callback.onDisconnected();
            return;
        }

        // Failures inside the task are logged and reported to the ConnectionCallback as an error.
        AsyncCaller.execute2(new TextPrintTask(this, printer, callback, zplContent, extra), new AsyncCaller.Callback() {
            @Override
            public void onSuccess(Object result) {
                // task finished, nothing to do here
            }

            @Override
            public void onProgress(String progress) {
                // task progress, not used here
            }

            @Override
            public void onFailure(Exception loadingException) {
                Log.e("Printer>", "Error printing: " + loadingException.getMessage());
                callback.onError();
            }
        });
    }

    public class TextPrintTask implements AsyncCaller.Task {
        private final TextPrinter printer;
        private final BluetoothPrinter bluetoothPrinter;
        private final ConnectionCallback callback;
        private final String text;
        private final Object extra;

        public TextPrintTask(TextPrinter textPrinter, BluetoothPrinter printer, ConnectionCallback callback, String content, Object extra) {
            this.printer = textPrinter;
            this.bluetoothPrinter = printer;
            this.callback = callback;
            this.text = content;
            this.extra = extra;
        }

        @Override
        public Object call() {
            // This preference is passed to connect as its third argument and defaults to false.
            boolean oldBtconnectionMethod = PreferenceManager.getDefaultSharedPreferences(printer.context).getBoolean("oldbtconnectionmethod",false);
            // Cancel any thread currently running a connection
            if(bluetoothPrinter!=null && bluetoothPrinter.getState() == 0) {
                bluetoothPrinter.cancelThreads();
            }

            String printerAddress = printer.context.getSharedPreferences("apat", 0).getString("printeraddress", "None");
            // The address is read from the "apat" preferences file; "None", in any case, means no
            // printer is set, so onError is reported instead of connecting.
            if(!printerAddress.equalsIgnoreCase("None")) {
                // close an existing connection before connecting again
                if(bluetoothPrinter.getState() == 3) {
                    bluetoothPrinter.requestClose();
                }

                BluetoothDevice device = printer.bluetoothAdapter.getRemoteDevice(printerAddress);
                qrLengthMessage(text);
                if (connecting) Log.i("Printer>", "Connecting to printer");
                if(device != null) {
                    // onFinished is sent when connect starts, not when printing ends;
                    // RawConnectCallback reports the end.
                    callback.onFinished();
                    bluetoothPrinter.connect(device, new RawConnectCallback(this), oldBtconnectionMethod);
                }
            } else {
                callback.onError();
                bluetoothPrinter.requestClose();
            }

            return null;
        }

        public class RawConnectCallback implements  ConnectListener{

            final TextPrintTask task;

            public RawConnectCallback(TextPrintTask task){
                this.task = task;
            }

            @Override
            public void onConnectionFailed(final String ip) {
                Log.e("Printer>", "Unable to connect to printer!!!");
                // A failed connect reports onDisconnected, not onError.
                task.callback.onDisconnected();
            }

            @Override
            public void onConnected() {
                // wait until the printer is connected
                while (task.bluetoothPrinter.getState() != 3);

                // Each write ends with a carriage return; the 200 ms sleep separates the main text
                // from the extra, and an interrupt only prints its stack trace.
                task.bluetoothPrinter.writeText(task.text+"\r", null);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(task.extra!=null) {
                    // extra is turned into text by string concatenation, so the object's toString
                    // is what gets sent.
                    task.bluetoothPrinter.writeText(task.extra+"\r",null);
                }

                // Close is requested only in state 3; onConnected fires after the spin sees state
                // 0, so it marks the end of the whole job.
                if(task.bluetoothPrinter.getState() == 3) {
                    task.bluetoothPrinter.requestClose();
                }

                while (task.bluetoothPrinter.getState() != 0);
                task.callback.onConnected();
            }
        }
    }
}
