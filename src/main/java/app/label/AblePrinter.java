/*
 * Turns label data into printer bytes and sends them to a Bluetooth printer. Two static builders
 * draw a QR bitmap with QrCodeRenderer, compose it with label text in EuLabelRenderer and convert
 * it to bytes, returning null on failure. print hands those bytes to AbleConnectTask, which reads
 * the saved printer address and connects. AbleConnectCallback then writes a command sequence
 * around the bytes, requests close and reports to the ConnectionCallback.
 */
package app.label;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import app.bluetooth.BluetoothPrinter;
import app.bluetooth.ConnectListener;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import labels.EuLabelRenderer;

/**
 * Able printer driver implementation
 */
public class AblePrinter extends PrinterConnector {
    /**
     * Used as both width and height of the QR bitmap by each builder; it is static and non-final,
     * so a change applies to every later label.
     */
    public static int qrSize = 202;

    public AblePrinter(PrinterModel printerModel, Context context, BluetoothAdapter bluetoothAdapter) {
        super(printerModel, context, bluetoothAdapter);
    }

    /**
     * Returns null when the EU label conversion throws. A null QR bitmap is only logged, and
     * compose still receives it.
     */
    public static byte[] buildLabelBytes(LabelParseUtils.ApplianceLabelData applainceLabelData) {
        if (connecting) Log.d("Printer>", "applainceLabelData>" + applainceLabelData.toString());
        // Quiet-zone margin is 4 here but 2 in buildLabelData, so the two builders place
        // the QR differently on the label.
        Bitmap imgBitmap = QrCodeRenderer.render(applainceLabelData.qrPart, qrSize, ErrorCorrectionLevel.L, 4);
        if(imgBitmap==null){
            Log.e("Printer>","Error creating QR image able");
        }
        EuLabelRenderer eulabel = new EuLabelRenderer();
        // The texts go to compose by position: the code with a "Code:" prefix, then operator,
        // model, test date, serial and status.
        Bitmap recon = eulabel.compose(imgBitmap,"Code:" + applainceLabelData.getCode(),applainceLabelData.getOperator(),applainceLabelData.getModel(),applainceLabelData.getTestDate(),applainceLabelData.getSerial(),applainceLabelData.getStatusText());
        try{
            // convert runs before getBytes reads the bytes; an exception from either yields null.
            eulabel.convert(recon);
            return eulabel.getBytes();
        }catch (Exception ex){
            Log.e("Printer>","Error creating EU label for able");
            return null;
        }
    }

    /**
     * Create EU label bytes.
     * @param qrContent QR code content
     * @param lData TestRecord label data
     * @return bytes for printing
     */
    public static byte[] buildLabelData(String qrContent,TestRecordLabel lData){
        // Here a null QR bitmap is not logged, and testCode, operator and model are read as raw
        // fields, bypassing the truncation their getters apply.
        Bitmap imgBitmap = QrCodeRenderer.render(qrContent, qrSize, ErrorCorrectionLevel.L, 2);
        EuLabelRenderer eulabel = new EuLabelRenderer();
        Bitmap recon = eulabel.compose(imgBitmap,"Code:" + lData.testCode,lData.operator,lData.model,lData.getTestDate(),lData.getSerial(),lData.getStatusText());
        try{
            eulabel.convert(recon);
            return eulabel.getBytes();
        }catch (Exception ex){
            Log.e("Printer>","Error creating EU label for able");
            return null;
        }
    }

    @Override
    public void print(Object contentToPrint, Object extra, ConnectionCallback callback, BluetoothPrinter printer) {
        // this printer expects raw bytes
        if(contentToPrint instanceof String){
            Log.e("Printer>","Wrong type for this printer");
            return;
        }
        // Any other type is cast to byte[], and a type that is not byte[] throws
        // ClassCastException here. AsyncTask then runs the connect in the background.
        byte[] bytes = (byte[]) contentToPrint;

        new AbleConnectTask(this, printer, callback, bytes).execute();
    }

    public class AbleConnectTask extends AsyncTask {
        final AblePrinter printer;
        final BluetoothPrinter bluetoothPrinter;
        final ConnectionCallback callback;
        final byte[] bytes;

        public AbleConnectTask(AblePrinter ablePrinter, BluetoothPrinter printer, ConnectionCallback callback, byte[] bytes) {
            this.printer = ablePrinter;
            bluetoothPrinter = printer;
            this.callback = callback;
            this.bytes = bytes;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Leftover threads are cancelled only when the printer reports state 0.
            if(bluetoothPrinter!=null && bluetoothPrinter.getState() == 0) {
                bluetoothPrinter.cancelThreads();
            }

            // An address of "None", in any case, is the default and means no printer was chosen,
            // so the job ends with onError.
            String printeraddress = printer.context.getSharedPreferences("apat", 0).getString("printeraddress", "None");
            if(! printeraddress.equalsIgnoreCase("None")) {
                // close an existing connection before connecting again
                if(bluetoothPrinter.getState() == 3) {
                    bluetoothPrinter.requestClose();
                }

                BluetoothDevice device = printer.bluetoothAdapter.getRemoteDevice(printeraddress);
                if (connecting) Log.i("Printer>", "Connecting to printer");
                if(device != null) {
                    // onFinished is reported once a device is found, before connecting; the print
                    // outcome comes later through AbleConnectCallback.
                    callback.onFinished();
                    bluetoothPrinter.connect(device, new AbleConnectCallback(this), false);
                }
            } else {
                callback.onError();
                bluetoothPrinter.requestClose();
            }

            return null;
        }

        public class AbleConnectCallback implements ConnectListener {

            final AbleConnectTask connectTask;

            public AbleConnectCallback(AbleConnectTask task) {
                connectTask = task;
            }

            @Override
            public void onConnectionFailed(String ip) {
                Log.e("Printer>", "Unable to connect to printer!!!");
                connectTask.callback.onDisconnected();
            }

            @Override
            public void onConnected() {
                class AbleResponseValidator implements BluetoothPrinter.ResponseMatcher {

                    private final AbleConnectCallback connectCallback;

                    AbleResponseValidator(AbleConnectCallback callback) {
                        connectCallback = callback;
                    }

                    @Override
                    public boolean matches(byte[] receivedBytes) {
                        // Any reply of two or more bytes is a match.
                        return receivedBytes.length>=2;
                    }
                }

                // wait until the printer is connected
                while (connectTask.bluetoothPrinter.getState() != 3);

                // Only this first query is paired with a matcher. The label bytes go between fixed
                // hex command strings, written in this order.
                connectTask.bluetoothPrinter.writeHex("1D4903", new AbleResponseValidator(this));
                connectTask.bluetoothPrinter.writeHex("18", null);
                connectTask.bluetoothPrinter.writeHex("1D0C", null);
                connectTask.bluetoothPrinter.writeHex("1B4C", null);
                connectTask.bluetoothPrinter.writeBytes(connectTask.bytes, null);
                connectTask.bluetoothPrinter.writeHex("0C", null);
                connectTask.bluetoothPrinter.writeHex("1B584D", null);

                // Close is requested only in state 3; the spin below holds until state 0, so
                // callback.onConnected signals the end of the whole job.
                if(connectTask.bluetoothPrinter.getState() == 3) {
                    connectTask.bluetoothPrinter.requestClose();
                }

                while (connectTask.bluetoothPrinter.getState() != 0);
                connectTask.callback.onConnected();
            }
        }
    }
}
