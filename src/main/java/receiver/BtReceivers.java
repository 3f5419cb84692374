package receiver;

import android.app.Activity;

/**
 * The screen side of a BluetoothHandler: text read from the instrument link is handed to the
 * activity through BtReceiver, which the activity must implement.
 */
public abstract class BtReceivers {

    public interface BtReceiver {
        /**
         * Text read from the link (a line outside any command, or a command reply).
         */
        void onBtReceive(String message);

        /**
         * A command got no reply in time; called again up to the handler's retry count.
         */
        void onBtRetry();
    }

    /**
     * Throws ClassCastException if the activity does not implement BtReceiver.
     */
    public static BtReceiver cast(Activity activity) {
        return (BtReceiver) activity;
    }
}
