/*
 * Shows a dialog that cannot be canceled by the user while a background task connects to a
 * Bluetooth device, reads one length-prefixed barcode message and returns it over the default
 * EventBus. onStart starts a ScanTask with the device address. The task posts StatusEvent updates,
 * which the dialog shows as its message, and it posts a ScanResult when it ends. On that result
 * the dialog posts a cancel StatusEvent and dismisses itself. cancelAndDismiss uses the same type
 * 1 event to stop a running task, which is registered on the bus from onPreExecute. The adapter,
 * device address, result type, socket and stream are static fields shared by every instance and
 * task.
 */
package bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import connection.BluetoothConnector;
import si.melnerix.apat.R;

public class ScannerFragment extends DialogFragment {

    /**
     * Assigned only in onStart, and only while it is null, so one fragment instance starts at most
     * one scan.
     */
    public AsyncTask scanTask;
    /**
     * Last text set through setMessage. onCreateView prefers it over the argument message, so a
     * rebuilt view keeps the latest status.
     */
    public String customMessage;

    /**
     * Set in onStart from BluetoothAdapter.getDefaultAdapter and read by ScanTask through
     * getAdapter.
     */
    public static BluetoothAdapter adapter;
    /**
     * Set by newInstance and also kept in the arguments, so onStart can restore it when the
     * process has been recreated. Every instance shares it, and onStart calls length() on it, so
     * it must not be null.
     */
    public static String deviceAddress;

    /**
     * Copied from the arguments in onCreateView and put into the ScanResult of a complete read.
     */
    public static int resultType; //run scanner in this mode

    /**
     * Gates the thread naming, connection counting and extra log lines in ScanTask.
     */
    public static boolean debug = false;
    public static final Object lock = 1;
    public static String sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
    public static int connectionCount = 0; //debug
    /**
     * ISO-8859-1 maps each byte to exactly one char, so string indexes in connectAndRead equal
     * byte offsets.
     */
    public static final Charset charset = Charset.forName("ISO-8859-1");

    public static boolean isDebug(){
        return debug;
    }
    public static int getConnectionCount(){
        //this debug purpose
        return connectionCount;
    }
    /**
     * Post-increment, so it returns the count from before the increase.
     */
    public static int incrementConnectionCount(){
        return connectionCount++;
    }

    public static BluetoothAdapter getAdapter(){
        return adapter;
    }

    public static int getResultType(){
       return resultType;
    }

    /**
     * The result type key, spelled bt_scaanner_result_type, must match the key that onCreateView
     * reads.
     */
    public static DialogFragment newInstance(String message, String title,
                                  boolean cancel_button, String btDeviceAddress, int type){
        DialogFragment frag = new ScannerFragment();
        Bundle args = new Bundle();

        args.putString("message", message);
        args.putString("title", title);
        args.putBoolean("cancel_button", cancel_button);
        args.putInt("bt_scaanner_result_type", type);
        args.putString("bt_device_address", btDeviceAddress);
        deviceAddress = btDeviceAddress;

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, not per view, so the retained instance
        // keeps receiving status and result events while its view is rebuilt.
        EventBus.getDefault().register(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Keeps this instance, and with it scanTask and customMessage, across configuration
        // changes.
        setRetainInstance(true);
        // Back presses and outside touches do not close the dialog. In this code only
        // cancelAndDismiss calls dismiss.
        setCancelable(false);
    }

    /**
     * The type 1 event is posted before dismissing so that a running ScanTask can cancel itself
     * and close its socket. The fragment's own StatusEvent handler ignores this event because it
     * acts only on type 2.
     */
    public final void cancelAndDismiss(){

        //dismiss dialog
        EventBus.getDefault().post(new StatusEvent(1)); //causes closing if socket is opened
        dismiss();
    }
    public void setMessage(String message){
        if(isVisible()){
            TextView tmp = getDialog().findViewById(R.id.message);
            // Stored only in this branch; a message arriving while isVisible() is false is dropped.
            customMessage = message;
            tmp.setText(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.progress_fragment_dialog, container, false);

        //get and set message start


        String titleStr = getArguments().getString("title");
        String messageStr = getArguments().getString("message");
        boolean showCancelButton = getArguments().getBoolean("cancel_button");
        // Stored in the static field so that ScanTask can read it through getResultType when it
        // builds a successful result.
        resultType = getArguments().getInt("bt_scaanner_result_type");

        TextView title = v.findViewById(R.id.title);
        title.setText(titleStr);

        TextView message = v.findViewById(R.id.message);
        // customMessage wins so that a view recreated after a configuration change shows the last
        // status rather than the first message.
        if(customMessage != null){
            message.setText(customMessage);
        }else{
            message.setText(messageStr);
        }

        //get and set message end

        Button cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndDismiss();
            }
        });

        if(showCancelButton == false){
            cancelButton.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Only for a retained instance, the dialog's dismiss message is cleared before the view
        // goes away, so tearing down the view does not send it.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshed on every start. If Bluetooth is off, no task is started and the dialog stays
        // open with its message.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter.isEnabled()){
            // The static field is null after the process has been recreated. The arguments then
            // supply the address, or an empty string when the key is missing.
            if(deviceAddress == null){
                deviceAddress = getArguments().getString("bt_device_address", "");
            }
            // An empty address posts an error and closes the dialog without starting a task.
            if(deviceAddress.length() == 0){
                EventBus.getDefault().post( new StatusEvent(3, "No BT scanner selected" ));
                cancelAndDismiss();
            }
            else{
                // onStart runs again each time the fragment is started, and this check keeps later
                // starts from launching a second connection.
                if (scanTask == null) {
                    this.scanTask = new ScanTask().execute(deviceAddress);
                }
            }
        }
    }

    /**
     * Runs connectAndRead on a background thread, and onPostExecute then posts its ScanResult on
     * the main thread. socket and inputStream are static, so they hold whichever connection was
     * created last, and closeConnection acts on that one.
     */
    public static class ScanTask extends AsyncTask {

        public static BluetoothConnector socket = null;
        public static InputStream inputStream = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // From here on the task receives StatusEvent posts, so a cancel request reaches it.
            // AsyncTask then calls either onPostExecute, which leads to deliverResult, or
            // onCancelled, and both of these unregister it.
            EventBus.getDefault().register(this);

            if(isDebug()){
                incrementConnectionCount();
            }
        }

        /**
         * Closes the shared socket but leaves the field set, so it can run several times for one
         * connection. Close errors are only logged.
         */
        public static void closeConnection(){

            if(socket != null){
                try{
                    socket.close();
                }
                catch (IOException e){
                    Log.e("BT scanner fragment", "Problem disconnecting: " + e.getMessage());
                } catch (InterruptedException e) {
                    Log.e("BT scanner fragment", "Problem with delay when disconnecting: " + e.getMessage());
                }
            }
            if(isDebug()){
                Log.i("BT scanner fragment", "CLOSINGCONNECTION " + getConnectionCount());
            }
        }

        /**
         * Every path calls closeConnection. Every failure or cancel path returns a ScanResult with
         * empty strings and type 3, and only a complete read returns the barcode with the
         * fragment's result type.
         */
        public ScanResult connectAndRead(String... btAddress) {

            if(isDebug()){
                Thread.currentThread().setName("THREAD NUM " + getConnectionCount());
            }

            if(isDebug()){
                Log.i("BT scanner fragment", "Starting thread: "
                        + "THREAD num:" + getConnectionCount());
            }

            // Only btAddress[0] is used. The Connecting status posted below is type 2, which the
            // dialog shows as its message.
            BluetoothDevice device = getAdapter().getRemoteDevice(btAddress[0]);

            //cancel discovery. It can slow connection
            getAdapter().cancelDiscovery();

            // Connect to device..
            //connecting begin
            EventBus.getDefault().post(new StatusEvent(2, "Connecting" ));

            //create the socket (without attempting a connection yet)
            if(isDebug()){
                Log.i("BT scanner fragment", "CREATING SOCKET "
                        + getConnectionCount());
            }
            socket = new BluetoothConnector(device, true, getAdapter(), null);
            if(isDebug()){
                Log.i("BT scanner fragment", "SOCKET CREATED " + getConnectionCount());
            }

            // isCancelled is checked between steps so that a cancel arriving during one step stops
            // the task before the next step starts.
            if (isCancelled()) {
                closeConnection();
                return new ScanResult( "", "", 3);
            }

            try{

                //attempt to connect
                if(isDebug()){
                    Log.i("BT scanner fragment", "SOCKET CONNECTING " + getConnectionCount());
                }
                socket.connect();
                if(isDebug()){
                    Log.i("BT scanner fragment", "SOCKET CONNECTED " + getConnectionCount());
                }
            }
            catch (IOException e){
                // The error is posted and logged only when the task was not cancelled. In either
                // case the socket is closed and a type 3 result is returned.
                if(!isCancelled()){
                    EventBus.getDefault().post( new StatusEvent(3, "Unable to connect to scanner" ));
                    Log.e("BT scanner fragment", "Unable to create socket: " + e.getMessage());
                }
                closeConnection();
                return new ScanResult( "", "", 3);
            }

            if (isCancelled()) {
                closeConnection();
                return new ScanResult( "", "", 3);
            }
            //connecting end


            //get stream start
            try{
                inputStream = socket.getInputStream();
                if(isDebug()){
                    Log.i("BT scanner fragment", "STREAM CONNECTED "
                            + getConnectionCount());
                }
                EventBus.getDefault().post(new StatusEvent(2, "Scan barcode." ));
            } catch (IOException e) {
                Log.e("BT scanner fragment", "Connection stream error: " + e.getMessage());
                EventBus.getDefault().post( new StatusEvent(3, "Connection stream error:" + e.getMessage() ));
                closeConnection();
                return new ScanResult( "", "", 3);
            }
            //get stream end

            //read start
            boolean firstRead = true;
            int barcodeLength = 0;
            int length = 0;
            // Chunks are read into a 128-byte buffer and copied into a 128-byte ByteBuffer. If the
            // message grows past 128 bytes, put throws, and the catch below reports it as a read
            // error.
            byte[] buffer = new byte[128];
            ByteBuffer byteBuffer = ByteBuffer.allocate(128);
            String result = null;
            String barcode = null;
            try {
                do {
                    // read returns how many bytes arrived, which can be only part of the message,
                    // so the loop keeps reading until the total reaches the expected length.
                    int read = inputStream.read(buffer);
                    length += read;

                    if(firstRead){
                        //the first byte gives the expected message length, two bytes are added to it
                        barcodeLength = buffer[0] + 2;
                        firstRead = false;
                    }

                    byteBuffer.put(buffer, 0, read);

                } while (barcodeLength <= 0 || length < barcodeLength);

                // Decodes only the bytes written so far, up to position, not the whole backing
                // array.
                String tmpResult = new String(byteBuffer.array(), 0, byteBuffer.position(), charset);
                result = tmpResult;

                // Drops the first five chars and the last two. Example: a 12-char message yields
                // the 5 chars at indexes 5 to 9. A message shorter than 7 chars makes substring
                // throw, which the catch reports as a read error.
                barcode = tmpResult.substring(5, tmpResult.length() - 2);
                // closeConnection also runs in the finally block, so the success path closes the
                // socket twice.
                closeConnection();
                return new ScanResult(barcode, result, getResultType());

            }
            catch (Exception e){
                // A failure without a cancel posts the error, then passes through the finally
                // block to the type 3 return at the end.
                if(!isCancelled()){
                    Log.e("BT scanner fragment", "Read error: " + e.getMessage());
                    EventBus.getDefault().post( new StatusEvent(3, "Read error:" + e.getMessage() ));
                }
                else {
                    closeConnection();
                    return new ScanResult( "", "", 3);
                }
            }
            finally {
                closeConnection();
            }
            //read end

            return new ScanResult( "", "", 3);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            closeConnection();
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so this is
            // where a cancelled task leaves the bus.
            EventBus.getDefault().unregister(this);

            if(isDebug()){
                Log.i("BT scanner fragment", "On cancel: " + "TREAD" + getConnectionCount());
            }
        }

        /*  parameters types
        params[0] === bt device address
         */
        @Override
        public Object doInBackground(Object[] params) {
            return connectAndRead((String) params[0]);
        }

        public void deliverResult(ScanResult scanResult)
        {
           // Every ScanResult, including a type 3 failure, reaches the fragment's ScanResult
           // handler, which closes the dialog. The result is posted before unregistering, on the
           // main thread, so the MAIN handler runs at once and posts its cancel event while this
           // task is still registered. This task therefore also handles that cancel after its work
           // is done, and closeConnection runs again.
           EventBus.getDefault().post(scanResult);
            EventBus.getDefault().unregister(this);

            if(isDebug()){
                Log.i("BT scanner fragment", "Post execute: " + "THREAD" + getConnectionCount());
            }
        }

        @Override
        public void onPostExecute(Object r) {
            deliverResult((ScanResult) r);
        }

        /**
         * No thread mode is set, so EventBus calls this on the posting thread. Only type 1 is
         * acted on: cancel(true) marks the task cancelled and interrupts its thread, and then the
         * shared socket is closed.
         */
        @Subscribe
        public void onEventAsync(StatusEvent event){

            if(event.type == 1){
                if(isDebug()){
                    Log.i("BT scanner fragment", "CANCELING THREAD " + getConnectionCount());
                }
                cancel(true);
                closeConnection();
            }

        }
    }

    /**
     * Only type 2 status texts change the dialog message; cancel requests and errors are ignored
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event){

        if (event.type != 2) {
            return;
        }

        setMessage(event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanResult event){
        cancelAndDismiss();
    }
}
