/*
 * Shows a non-cancelable dialog of instrument keypad buttons and turns each tap into a BtEvent
 * posted on the default EventBus. The event data holds the key text, and its type tells control
 * keys apart from save, download and print requests. onCreateView picks the layout from the status
 * of the static instrument. onStart needs that view: it reads the save and print preferences and
 * binds only the buttons that status uses. prepareSave and prepareDownload change button state as
 * well as the event, and the unlock button undoes their disabling of OK and start/stop.
 */
package app.instrument;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.quickaction.ActionItem;
import app.quickaction.QuickAction;
import app.util.LogTag;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import events.BtCommand;
import events.BtEvent;
import events.BtEventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ControlFragment extends DialogFragment implements View.OnClickListener {

    public Button btnOk;
    public ImageButton btnUp;
    public ImageButton btnDown;
    public Button btnMem;
    public Button btnEsc;
    public ImageButton btnTab;
    public Button btnUpdate;
    public Button btnSave;
    public Button btnPrint;
    public Button btnStartStop;
    public Button btnEscSigma;
    public Button btnPass;
    public Button btnFail;
    public ImageButton btnUnlock;
    public Button btnPrintAndSave;
    /**
     * These flags are reloaded from the default SharedPreferences in every onStart, so the values
     * here only hold until then.
     */
    public boolean saveToDevice = false;
    public boolean saveToInstrument = false;
    public boolean printLabelBeforeSaving = false;
    public boolean printSaveButtonState = false;
    public boolean printSaveToInstrument = false;
    public boolean printSaveToPhone = false;
    public boolean disableOkAfterSave = false;
    public ImageButton btnBt;
    public ImageButton btnDismiss;

    /**
     * Action ids for the two quick-action menu items; the menu listener compares the clicked id
     * against these through the static getters.
     */
    public int reconnectId = 124124;
    public int disconnectId = 42134;


    /**
     * Static, so the constructor's assignments reach every instance, including one the system
     * rebuilds through the no-arg constructor; in a new process instrument is null and
     * onCreateView rebuilds it from the sync driver.
     */
    public static InstrumentDetector instrument;
    public static boolean showAdditionalControls;
    public static boolean detailed;

    /**
     * The framework recreates fragments through a public no-arg constructor; this one sets no
     * fields, so the static values from the last construction remain.
     */
    public ControlFragment() {
        super();
    }

    public ControlFragment(InstrumentDetector instrument, boolean showAdditionalControls, boolean detailed) {
        this.instrument = instrument;
        this.showAdditionalControls = showAdditionalControls;
        this.detailed = detailed;
    }


    /**
     * Each call overwrites the static fields for all instances, not just the returned one.
     */
    public static ControlFragment newInstance(InstrumentDetector instrument, boolean showAdditionalControls, boolean detailed) {
        return new ControlFragment(instrument, showAdditionalControls, detailed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Keep the two together.
        EventBus.getDefault().register(this);
        // Style 1 is DialogFragment.STYLE_NO_TITLE and theme 0 keeps the default theme; with
        // cancelable off, neither back nor outside touches close the dialog by default.
        setStyle(1, 0);
        setCancelable(false);
    }

    /**
     * Key texts written to the instrument; UP through OK each end with a carriage return, and
     * all() builds a new array in declaration order on every call.
     */
    public enum KeyCommand {
        UP("~KEY;UP\r"),
        DOWN("~KEY;DOWN\r"),
        LEFT("~KEY;LEFT\r"),
        RIGHT("~KEY;OK\r"),
        TAB("~KEY;TAB\r"),
        HELP("~KEY;HELP\r"),
        MEM("~KEY;MEM\r"),
        ESC("~KEY;ESC\r"),
        OK("~KEY;OK\r"),
        /**
         * PRINT and SAVE serve the print, save and download buttons, where the BtCommand set on
         * the event names the action.
         */
        PRINT(""),
        SAVE("");

        public String command;

        KeyCommand(String command) {
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        public static KeyCommand[] all() {
            return new KeyCommand[] {UP, DOWN, LEFT, RIGHT, TAB, HELP, MEM, ESC, OK, PRINT, SAVE};
        }
    }

    /**
     * Keys used only by the status 22 layout; all() again returns a new array each time.
     */
    public enum SigmaKey {
        ESC("~KEY;ESC\r"),
        PASS("~KEY;PASS\r"),
        FAIL("~KEY;FAIL\r"),
        START("~KEY;START\r");

        public String command;

        SigmaKey(String command) {
            this.command = command;
        }

        public String getCommand() {
            return command;
        }

        public static SigmaKey[] all() {
            return new SigmaKey[] {ESC, PASS, FAIL, START};
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no instrument, one is rebuilt from the status of the driver returned by
        // PatApplication.getSyncState. With no driver, dismiss is called and no view is returned.
        if(instrument == null) {
            Log.e("InstrumetnControl", "instrument is null 1");
            InstrumentDriver driver = PatApplication.getSyncState();
            if(driver != null) {
                instrument = new InstrumentDetector(driver.getStatus(), null);
            } else {
                Log.e("InstrumetnControl", "instrument is null 2");
                dismiss();
                return null;
            }
        }

        // Layout is chosen by the status code of the connected instrument
        View v;
        // Status 85 and 86 get the gamma layout and 22 the sigma layout; any other status still
        // gets main_gamma, but onStart binds none of the gamma key buttons for it.
        switch(instrument.getStatus()) {
            case 85:
            case 86:
                v = inflater.inflate(R.layout.main_gamma, container, false);
                break;
            case 22:
                v = inflater.inflate(R.layout.main_sigma, container, false);
                break;
            default:
                // Only this branch makes the window background transparent.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                v = inflater.inflate(R.layout.main_gamma, container, false);
                break;
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setCancelable(false) blocks the default back handling, so this listener dismisses on
        // back and consumes it; other keys return false and keep their normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Used by the save button and by the delayed save in print-and-save. btnPrint and btnUnlock
     * are dereferenced without checks, so onStart must have bound them first. With disableOkAfterSave
     * set, OK and start/stop stay disabled until the unlock button is pressed.
     */
    public final String prepareSave(BtEvent event) {
        String command = KeyCommand.SAVE.getCommand();
        event.setType(BtEventType.BT_INSTRUMENT_COMMAND);
        event.setCommand(BtCommand.BT_SAVE_MEASUREMENT);
        // Saving makes printing available even when onStart left the print button disabled by
        // preference.
        btnPrint.setEnabled(true);
        if ((null != btnOk) && (disableOkAfterSave == true)) btnOk.setEnabled(false);
        if ((null != btnStartStop) && (disableOkAfterSave == true)) btnStartStop.setEnabled(false);
        btnUnlock.setVisibility(View.VISIBLE);
        return command;
    }

    /**
     * Same as prepareSave except for the BtCommand, which asks for the current result to be
     * downloaded; it needs btnPrint and btnUnlock bound by onStart just the same.
     */
    public final String prepareDownload(BtEvent event) {
        String command = KeyCommand.SAVE.getCommand();
        event.setType(BtEventType.BT_INSTRUMENT_COMMAND);
        event.setCommand(BtCommand.BT_DOWNLOAD_CURRENT_EXECUTED_MEASUREMENT_RESULT);
        btnPrint.setEnabled(true);
        if ((null != btnOk) && (disableOkAfterSave == true)) btnOk.setEnabled(false);
        if ((null != btnStartStop) && (disableOkAfterSave == true)) btnStartStop.setEnabled(false);
        btnUnlock.setVisibility(View.VISIBLE);
        return command;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView returns null when no instrument can be found, and then there is no view to
        // bind.
        if (getView() == null) return;

        // Defaults when a key was never stored: both save targets and print-before-save on; the
        // print-and-save button, its two targets and OK locking off.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        saveToDevice = preferences.getBoolean("enable_save_to_device", true);
        saveToInstrument = preferences.getBoolean("enable_save_to_instrument", true);
        printLabelBeforeSaving = preferences.getBoolean("print_label_before_saving", true);
        printSaveButtonState = preferences.getBoolean("print_save_button_state", false);
        printSaveToInstrument = preferences.getBoolean("print_save_to_instrument", false);
        printSaveToPhone = preferences.getBoolean("print_save_to_phone", false);
        disableOkAfterSave = preferences.getBoolean("disable_ok_in_controls_after_save", false);

        // The additional-controls layout is looked up only to hide it, so with
        // showAdditionalControls true the layout need not contain that id.
        if(showAdditionalControls == false) {
            LinearLayout additionalControls = (LinearLayout) getView().findViewById(R.id.gamma_layout_additional_controls);
            additionalControls.setVisibility(View.GONE);
        }

        ActionItem reconnectAction = new ActionItem(reconnectId, getString(R.string.reconnect), getResources().getDrawable(R.drawable.ic_action_communication));
        ActionItem disconnectAction = new ActionItem(disconnectId, getString(R.string.disconnect), getResources().getDrawable(R.drawable.ic_action_communication));

        // Items are added with reconnect first, but the listener routes by action id, not by
        // position.
        final QuickAction quickAction = new QuickAction(getActivity());
        quickAction.inflateLayout(R.layout.quickaction_bt);
        quickAction.addActionItem(reconnectAction);
        quickAction.addActionItem(disconnectAction);
        quickAction.setListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                // Each choice posts a new BtEvent with only its type set and no data.
                if (actionId == getReconnectId(ControlFragment.this)) {
                    BtEvent event = new BtEvent();
                    event.setType(BtEventType.BT_RECONNECT);
                    EventBus.getDefault().post(event);
                }
                if (actionId == getDisconnectId(ControlFragment.this)) {
                    BtEvent event = new BtEvent();
                    event.setType(BtEventType.BT_DISCONNECT);
                    EventBus.getDefault().post(event);
                }
            }
        });

        btnBt = (ImageButton) getView().findViewById(R.id.bt_button);
        btnBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.setAnimateTrack(false);
                quickAction.showAtAnchor(v, true);
                quickAction.setAnimationMode(1);
            }
        });

        // Gamma keys are bound only for status 85 or 86, sigma keys only for 22; the other
        // layout's fields stay null, which is why prepareSave, prepareDownload and the unlock
        // listener null-check btnOk and btnStartStop.
        if ((instrument.getStatus() == 85) || (instrument.getStatus() == 86)) {
            btnUp = (ImageButton) getView().findViewById(R.id.button_up);
            btnUp.setOnClickListener(this);
            btnDown = (ImageButton) getView().findViewById(R.id.button_down);
            btnDown.setOnClickListener(this);
            btnTab = (ImageButton) getView().findViewById(R.id.button_tab);
            btnTab.setOnClickListener(this);
            btnOk = (Button) getView().findViewById(R.id.button_ok);
            // Among these lookups only OK is null-checked, so a layout may omit it.
            if (null != btnOk) {
                btnOk.setOnClickListener(this);
            }
            btnMem = (Button) getView().findViewById(R.id.button_mem);
            btnMem.setOnClickListener(this);
            btnEsc = (Button) getView().findViewById(R.id.button_esc);
            btnEsc.setOnClickListener(this);
        }

        if (instrument.getStatus() == 22) {
            btnStartStop = (Button) getView().findViewById(R.id.button_start_stop);
            btnStartStop.setOnClickListener(this);
            btnEscSigma = (Button) getView().findViewById(R.id.button_esc_sigma);
            btnEscSigma.setOnClickListener(this);
            btnPass = (Button) getView().findViewById(R.id.button_pass);
            btnPass.setOnClickListener(this);
            btnFail = (Button) getView().findViewById(R.id.button_fail);
            btnFail.setOnClickListener(this);
        }

        // This button and the ones below are looked up for every status, so main_gamma and
        // main_sigma must both contain them.
        btnPrintAndSave = (Button) getView().findViewById(R.id.button_print_and_save);
        btnPrintAndSave.setOnClickListener(this);
        if(printSaveButtonState == false) {
            btnPrintAndSave.setVisibility(View.GONE);
        } else {
            btnPrintAndSave.setVisibility(View.VISIBLE);
        }

        // Starts invisible unless OK or start/stop is still disabled. prepareSave and prepareDownload reveal it. A tap re-enables whichever
        // of OK and start/stop exist.
        btnUnlock = (ImageButton) getView().findViewById(R.id.controls_unlock_button);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (null != getOkButton(ControlFragment.this))
                                                     getOkButton(ControlFragment.this).setEnabled(true);
                                                 if (null != getStartStopButton(ControlFragment.this))
                                                     getStartStopButton(ControlFragment.this).setEnabled(true);
                                             }
                                         }
        );
        // Worked out on each onStart from the buttons' current enabled state, so a lock set by an
        // earlier save survives the dialog being stopped and started again on the same view.
        btnUnlock.setVisibility(((null != btnOk && !btnOk.isEnabled()) || (null != btnStartStop && !btnStartStop.isEnabled())) ? View.VISIBLE : View.INVISIBLE);
        btnSave = (Button) getView().findViewById(R.id.button_save);
        btnSave.setOnClickListener(this);
        if(saveToInstrument == false) {
            btnSave.setEnabled(false);
        } else {
            btnSave.setEnabled(true);
        }
        btnUpdate = (Button) getView().findViewById(R.id.button_update_measurements);
        btnUpdate.setOnClickListener(this);
        if(saveToDevice == false) {
            btnUpdate.setEnabled(false);
        } else {
            btnUpdate.setEnabled(true);
        }
        btnPrint = (Button) getView().findViewById(R.id.button_print);
        btnPrint.setOnClickListener(this);
        // When printLabelBeforeSaving is true the layout's enabled state is kept; either way
        // prepareSave or prepareDownload enable the button later.
        if(printLabelBeforeSaving == false) btnPrint.setEnabled(false);

        btnDismiss = (ImageButton) getView().findViewById(R.id.dismissButton);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // command stays null only for an unknown id, which returns before posting; every other
        // branch sets it, so a tap posts one event, except print-and-save.
        String command = null;

        // Key buttons give BT_CONTROL_COMMAND with the key text as data; print, save and update
        // give BT_INSTRUMENT_COMMAND with a BtCommand, the last two through prepareSave and
        // prepareDownload.
        BtEvent event = new BtEvent();
        if (v.getId() == R.id.button_up) {
            command = KeyCommand.UP.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_down) {
            command = KeyCommand.DOWN.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_ok) {
            // After the toast the OK text is still built and posted; this check only adds the
            // message.
            if(v.isEnabled() == false) {
                Toast.makeText(getActivity(), "Unlock button using unlock button", Toast.LENGTH_SHORT).show();
            }
            command = KeyCommand.OK.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_mem) {
            command = KeyCommand.MEM.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_tab) {
            command = KeyCommand.TAB.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_esc) {
            command = KeyCommand.ESC.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_print) {
            command = KeyCommand.PRINT.getCommand();
            event.setType(BtEventType.BT_INSTRUMENT_COMMAND);
            event.setCommand(BtCommand.BT_PRINT_MEASUREMENT);
        } else if (v.getId() == R.id.button_save) {
            command = prepareSave(event);
        } else if (v.getId() == R.id.button_update_measurements) {
            command = prepareDownload(event);
        } else if (v.getId() == R.id.button_print_and_save) {
            command = KeyCommand.PRINT.getCommand();
            event.setType(BtEventType.BT_INSTRUMENT_COMMAND);
            event.setCommand(BtCommand.BT_PRINT_MEASUREMENT);
            event.setData(command);
            EventBus.getDefault().post(event);
            if (printSaveToInstrument == true) {
                int delay = 1000;
                // The save waits 3000 ms for status 22 and 1000 ms otherwise; a sigma instrument
                // thus gets print now and save three seconds later.
                if (instrument.getStatus() == 22) delay = 3000;

                // Handler() uses this thread's Looper, the UI thread for a click, so prepareSave
                // runs there and can touch the buttons; it gets a fresh BtEvent because the print
                // event was already posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BtEvent event = new BtEvent();
                        String command = saveCommandOf(ControlFragment.this, event);
                        event.setData(command);
                        EventBus.getDefault().post(event);
                    }
                }, delay);
            }
            // Unlike the instrument save, this runs at once on the print event itself:
            // prepareDownload retypes it to a download request, and it is posted a second time
            // with the print command text as data.
            if (printSaveToPhone == true) {
                prepareDownload(event);
                event.setData(command);
                EventBus.getDefault().post(event);
            }
            return;
        } else if (v.getId() == R.id.button_esc_sigma) {
            command = SigmaKey.ESC.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_start_stop) {
            command = SigmaKey.START.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_pass) {
            command = SigmaKey.PASS.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else if (v.getId() == R.id.button_fail) {
            command = SigmaKey.FAIL.getCommand();
            event.setType(BtEventType.BT_CONTROL_COMMAND);
        } else {
            // Unmatched ids only log and toast; command stays null and nothing is posted.
            Log.e(LogTag.getLogTag(), "Unknown key ID");
            Toast.makeText(getActivity().getApplicationContext(), "Unknown key ID", Toast.LENGTH_LONG).show();
        }
        if (command == null)
            return;
        event.setData(command);
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void onEvent(BtEvent event) {
    }

    /**
     * These static accessors let the anonymous listeners in onStart and onClick reach fields and
     * prepareSave through ControlFragment.this.
     */
    public static Button getOkButton(ControlFragment controlFragment) {
        return controlFragment.btnOk;
    }

    public static Button getStartStopButton(ControlFragment controlFragment) {
        return controlFragment.btnStartStop;
    }

    public static String saveCommandOf(ControlFragment controlFragment, BtEvent event) {
        return controlFragment.prepareSave(event);
    }

    public static int getReconnectId(ControlFragment controlFragment) {
            return controlFragment.reconnectId;
    }

    public static int getDisconnectId(ControlFragment controlFragment) {
        return controlFragment.disconnectId;
    }
}
