/*
 * Handles BluetoothPrinter messages on the handler's thread, turning state changes, matched
 * replies, errors and closing notices into commands, alerts or dialogs. For the ABLE_1310BT model,
 * reaching state 3 sends a hex command. Its reply, once it reaches two bytes, comes back as
 * message 2 and drives the protocolState machine in parseResponse, which answers through the
 * static BluetoothPrinter instance. Codes in the message bundle choose which alert is shown.
 */
package app.bluetooth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.label.PrinterModel;

import java.lang.ref.WeakReference;

import app.util.Dialogs;

import si.melnerix.apat.R;

/**
 * Receives BluetoothPrinter messages on the UI side. The activity is read from the weak reference
 * for each message.
 */
public class PrinterHandler extends Handler {
    public Activity activity = null;
    public WeakReference activityRef;
    /**
     * Starts at 0. parseResponse branches on 1, 98 and 2, and sets 98, 2, 3 and 99.
     */
    public int protocolState = 0;

    public final PrinterModel printerModel;
    public PrinterHandler(Activity baseActivity, PrinterModel printerModel) {
        this.printerModel = printerModel;
        this.activityRef = new WeakReference<>(baseActivity);
    }

    /**
     * State 1 reads readBuf[1], so that reply must hold two bytes; the matcher sent from
     * handleMessage accepts replies only from that length on.
     */
    public final void parseResponse(byte[] readBuf) {
        if (this.protocolState == 1) {
            // The first byte is compared unsigned: 0x80 gives 128, below 131, and ends the
            // exchange, while 0x90 gives 144 and moves on to the second byte.
            if ((readBuf[0] & 0xff) < 131) {
                this.protocolState = 99;
                onCommandDone();
            } else if ((readBuf[1] & 0xff) != 0) {
                // The state is set before sending, so the reply to this command is handled by the
                // state 2 branch.
                this.protocolState = 2;
                sendCommand("1D4917", null);
            } else {
                this.protocolState = 98;
            }
        } else if (this.protocolState == 98) {
            Log.d("ABLE", "dropping a byte");
            this.protocolState = 2;
            sendCommand("1D4917", null);
        } else if (this.protocolState == 2) {
            Log.d("ABLE", String.format("before or, readBuf[0] = %02x", new Object[]{Byte.valueOf(readBuf[0])}));
            // Sets bit 6 and sends the byte back as the last hex pair of the next command: 0x05
            // becomes 0x45, giving 1B581745.
            readBuf[0] = (byte) (readBuf[0] | 64);
            Log.d("ABLE", String.format("after or, readBuf[0] = %02x", new Object[]{Byte.valueOf(readBuf[0])}));
            // writeHex blocks through its write and sleep, and then the state becomes 99 at once.
            this.protocolState = 3;
            sendCommand(String.format("1B5817%02x", new Object[]{Byte.valueOf(readBuf[0])}), null);
            this.protocolState = 99;
            onCommandDone();
        } else if (this.protocolState != 3) {
            String msg = "";
            if ((readBuf[0] & 1) == 1) {
                msg = msg + "HEAD UP, ";
            }
            if ((readBuf[0] & 2) == 2) {
                msg = msg + "MECHANISM RUNNING, ";
            }
            if ((readBuf[0] & 4) == 4) {
                msg = msg + "BUFFER EMPTY, ";
            }
            if ((readBuf[0] & 8) == 8) {
                msg = msg + "PAPER OUT, ";
            }
            if ((readBuf[0] & 32) == 32) {
                msg = msg + "SPOOLING, ";
            }
            if ((readBuf[0] & 64) == 64) {
                msg = msg + "ERROR!!";
            }
        }
    }

    public final void onCommandDone() {
    }

    /**
     * Writes the hex command over the most recently created BluetoothPrinter; o is the reply
     * matcher, or null.
     */
    public final void sendCommand(String command, Object o) {
        BluetoothPrinter.instance.writeHex(command, (BluetoothPrinter.ResponseMatcher) o);
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is dropped when the activity is gone.
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null) {
            Log.e("APAT> PrinterBTmessageHandler", "Activity Weak reference null !!!!!");
            return;
        }
        byte[] readBuf;
        switch (msg.what) {


            // Message 1 carries the new state in arg1; only state 3 combined with the ABLE_1310BT
            // model sends anything.
            case 1:
                if (msg.arg1 == 3 && this.printerModel == PrinterModel.ABLE_1310BT) {
                    // The reader keeps buffering until this matcher sees at least two bytes.
                    sendCommand("1D4903", new BluetoothPrinter.ResponseMatcher() {
                        @Override
                        public boolean matches(byte[] response) {
                            return response.length >= 2;
                        }
                    });
                    return;
                }
                return;
            case 2:
                readBuf = (byte[]) msg.obj;
                if (this.printerModel == PrinterModel.ABLE_1310BT) {
                    parseResponse(readBuf);
                    return;
                }
                return;
            case 4:
                Toast.makeText(activity.getApplicationContext(), "Connected to " + msg.getData().getString("device_name"), 0).show();
                return;
            case 5:
                Toast.makeText(activity.getApplicationContext(), msg.getData().getString("toast"), 0).show();
                return;
            case 6:
                // Error 1 comes from sendConnectFailed and 0 from writeBytes or writeText while
                // not connected, and 3 has its own alert. Any other value, such as 2 from
                // sendConnectionLost, shows nothing.
                if (msg.getData().getLong("error") == 1) {
                    Dialogs.showAlert(R.string.unable_to_connect_printer_message, activity);
                    return;
                } else if (msg.getData().getLong("error") == 0) {
                    Dialogs.showAlert(R.string.not_connected, activity);
                    return;
                } else if (msg.getData().getLong("error") == 3) {
                    Dialogs.showAlert(R.string.unable_to_reconnect_message, activity);
                    return;
                } else {
                    return;
                }
            case 7:
                // Only the value 4, which sendClosing uses, shows the closing dialog.
                if (msg.getData().getLong("closing") == 4) {
                    Dialogs.showErrorDialog(activity, "Closing connection. Please wait...");
                    return;
                }
                return;
            default:
                return;
        }
    }
}
