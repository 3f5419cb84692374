/*
 * Android Handler that turns numeric message codes from the Bluetooth service into UI actions on
 * an activity held by weak reference. Those actions are dismissing the connection dialog, passing
 * received text to the activity as a BtReceivers receiver, showing toasts and alerts, and
 * scheduling delayed retries. The constructor needs the callback to be an Activity, captures the
 * service through peekInstance, and stores the default shared preferences in a static field. Each
 * message first checks that the activity still exists; if it has been collected, the message is
 * logged and dropped.
 */
package app.bluetooth3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import app.util.Dialogs;

import app.bluetooth.BluetoothService;

import receiver.BtReceivers;

import si.melnerix.apat.R;

public class BluetoothHandler extends android.os.Handler{

    public BluetoothService btManager;
    public Activity activity = null;
    public WeakReference activityRef;
    public static SharedPreferences prefs;
    /**
     * Number of delayed retries still allowed after failed code 9 results; only the delayed
     * runnable below lowers it, and nothing in this class resets it.
     */
    public int retryCount = 3;
    public final BluetoothCallback callback;

    public BluetoothHandler(BluetoothCallback callback){
        // The cast throws ClassCastException when the callback is not an Activity.
        this.activityRef = new WeakReference((Activity)callback);
        this.callback = null;
        Activity activity = (Activity) activityRef.get();
        btManager = BluetoothService.peekInstance();
        // The activity is reachable here because the caller still holds the callback strongly
        // during construction.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    //-------------------------------------------
    //---------Bluetooth Handler-----------------
    //-------------------------------------------

    @Override
    public void handleMessage(Message msg) {
        final Activity activity = (Activity) activityRef.get();
        if(activity == null){
            Log.e("ActBTHandlerr", "Activity Weak reference null !!!!!");
            return;
        }

        switch (msg.what) {
            case 1:
                // For code 1 only arg1 value 3 acts; other values fall through without effect.
                switch (msg.arg1) {
                    case 3:
                        Dialogs.dismissConnectionDialog();
                        break;
                }
                break;
            case 2:
                String message = (String) msg.obj;
                BtReceivers.BtReceiver receiver;
                try{
                    // The activity must implement the receiver interface; otherwise the rethrown
                    // exception, with a clearer message, propagates out of handleMessage.
                    receiver = BtReceivers.cast(activity);
                }catch(ClassCastException e){
                    throw new ClassCastException(activity.toString() + " must implement BTreceiverInterface");
                }
                receiver.onBtReceive(message);
                break;
            case 4:
                Context context = activity.getApplicationContext();
                String connectedTo = "Connected to " + msg.getData().getString("device_name");
                Toast.makeText(context, connectedTo, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Context ctx = activity.getApplicationContext();
                Toast.makeText(ctx, msg.getData().getString("toast"),Toast.LENGTH_SHORT).show();

                break;
            case 7:
                long isClosing = msg.getData().getLong("closing");
                // Only a closing value of 4 shows the toast; any other value, including a missing
                // key read as 0, does nothing.
                if (isClosing == 4L) {
                    // Inform user that we are closing connection
                    Dialogs.showToast(activity, "Closing connection. Please wait...");
                }
                break;
            case 6:
                // Errors are ignored while the service reports mode 5; otherwise error 1 goes to
                // the activity's onConnectionError, 0 and 3 show alerts, and other codes do
                // nothing.
                if (btManager.getMode() != 5) {
                    if (msg.getData().getLong("error") == 1L) {
                        ((BluetoothCallback) activity).onConnectionError();
                    }
                    if (msg.getData().getLong("error") == 0L) {
                        Dialogs.showAlert(R.string.not_connected, activity);
                    }
                    if (msg.getData().getLong("error") == 3L) {
                        Dialogs.showAlert(R.string.unable_to_reconnect_message, activity);
                    }
                }
                break;
            case 9:
                // arg1 of -1 marks a failed result; any other value delivers msg.obj as the result
                // text.
                if (msg.arg1 != -1) {
                    String res = (String)msg.obj;
                    BtReceivers.BtReceiver resultReceiver;
                    try {
                        resultReceiver = BtReceivers.cast(activity);
                    } catch (ClassCastException e) {
                        throw new ClassCastException(activity.toString() + " must implement BTreceiverInterface");
                    }
                    resultReceiver.onBtReceive(res);
                } else {
                    // With retryCount 3, three failures spaced over 2 s apart schedule retries
                    // that bring it to 2, 1 and 0, and a fourth failure schedules nothing. Because
                    // the count drops only when the runnable fires, two failures within 2 s both
                    // see the same count and both schedule.
                    if (retryCount > 0 ){
                        // Insert 2s wait before retrying
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // decrement retry count
                                retryCount--;
                                BtReceivers.BtReceiver receiver;
                                try {
                                    receiver = BtReceivers.cast(activity);
                                } catch (ClassCastException e) {
                                    throw new ClassCastException(activity.toString() + " must implement BTreceiverInterface");
                                }
                                receiver.onBtRetry();
                            }
                        }, 2000);
                    }
                }
                break;
        }


    }

}
