/*
 * Shows the outcome of an autotest as a pass/fail banner, editable appliance fields and a list of
 * result rows, and lets the user repeat the test on a connected instrument. The source is either a
 * decoded StructureObject or a parsed QR payload. newInstance stores the source, the autotest
 * definitions and the raw QR text in static fields, and onCreateView reads them to pick
 * populateFromStructure or populateFromQrCode, so newInstance must run before the view is built.
 * The repeat button works out a custom autotest string and a start flag from the payload version
 * and code, then either asks the user to choose in showShortcodeOrCustomDialog or goes straight to
 * sendMeasurementCommand, which posts a BtEvent on EventBus. BT_STATUS events coming back over the
 * same bus drive updateConnectButton.
 */
package app.results;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import bt.DeviceListActivity;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.measurements.RegionSparseArrays;
import app.measurements.ResultFormatter;

import app.util.HtmlUtil;
import app.util.LogTag;
import app.util.Dialogs;

import si.melnerix.apat.R;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;

import instrument.protocol.SigmaProtocol;
import instrument.protocol.ChecksumProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import payload.VersionedPayloadParser;

import autotest2.AutotestUtils;
import autotest2.AutotestDefinitions;

import app.quickaction.ActionItem;
import app.quickaction.QuickAction;

import app.measure.AbstractMeasurement;

import app.bluetooth.BluetoothService;

import events.BtEvent;
import events.BtCommand;
import events.BtEventType;

import codec.ValueCodec;

public class AutotestResultsFragment extends DialogFragment {

    public TextView passFailText = null;
    /**
     * Static, so every instance shares it and each newInstance call overwrites it. After
     * newInstance, at most one of currentQrCode and currentObject is non-null.
     */
    public static VersionedPayloadParser currentQrCode;
    public static StructureObject currentObject;
    public static final String TAG = LogTag.getLogTag() + AutotestResultsFragment.class.getSimpleName();
    public String qrText;
    /**
     * Parallel to rowViewIds: the map key "name" is bound to R.id.msg and "results" to R.id.text2.
     * createRowMap and the QR segment map list use the same keys.
     */
    public String[] rowKeys = new String[] { "name", "results" };
    public int[] rowViewIds = new int[] { R.id.msg, R.id.text2 };
    /**
     * Row maps for the QR result list, filled by populateFromQrCode from the payload segments.
     */
    public static ArrayList qrResultItems = null;
    public EditText idInput, nameInput, locationInput, retestInput, shortcodeInput, siteInput, buildingInput;
    public TextView siteLabel, buildingLabel;
    public ImageView clearIdButton, clearNameButton, clearLocationButton, clearShortcodeButton, clearSiteButton, clearBuildingButton;
    /**
     * Static display strings that populateFromStructure builds as a gray HTML label followed by
     * the value. Being static, they keep their last values across instances.
     */
    public static String idDisplay = "", nameDisplay = "", locationDisplay = "", periodDisplay = "", siteDisplay = "", buildingDisplay = "", testDate = "";
    public static String nameValue = "", locationValue = "", periodValue = "", dateValue = "";
    public TextView testDateView, userView;
    public RelativeLayout statusLayout;
    public ListView resultsList;
    public View rootView = null;
    public String userText = "", shortcodeText = "";
    /**
     * populateFromQrCode overwrites this. showNoResults passes whatever it holds to its adapter,
     * so on the structure path that is still this default.
     */
    public AbstractMeasurement.MeasurementStatus resultStatus = AbstractMeasurement.MeasurementStatus.Fail; // Default status
    /**
     * shortcodeRaw holds the shortcode as loaded. The repeat button compares it with the edited
     * input to detect a change.
     */
    public String idValue = "", userValue = "", shortcodeValue = "", siteValue = "", buildingValue = "", shortcodeRaw;
    /**
     * Gates the debug logging in the VER32 branch of the repeat handler.
     */
    public boolean verbose = true;
    public Button connectButton;
    public static AutotestDefinitions autotestDefinitions;
    /**
     * Raw QR text from newInstance. The repeat handler reparses it when no current QR payload is
     * set.
     */
    public static String qrCodeText;

    /**
     * Appends one function string per measurement, built from its id and data suffix, and ends
     * each with a carriage return. With two measurements the builder ends up holding "f1\rf2\r".
     * Unlike buildCustomAutotest, this passes true as the last argument, and the caller wraps the
     * result with formatMsaEntry.
     */
    public static void buildAutotest(List<? extends AbstractMeasurement> measures, StringBuilder result, AutotestDefinitions deviceInfo) {
        for (AbstractMeasurement m : measures) {
            result.append(AutotestUtils.buildFunctionString(m.getMeasurementId(), m.getDataSuffix(), deviceInfo, true)).append("\r");
        }
    }

    /**
     * One test in the structure view: its caption, its ResultRow list and its status. The list of
     * groups is handed to TestResultAdapter.
     */
    public class ResultGroup {
        public String caption;
        public List rows;
        public StatusEnum status;

        public ResultGroup(String caption, List rows, StatusEnum status) {
            this.caption = caption;
            this.rows = rows;
            this.status = status;
        }
    }

    /**
     * One displayed line of a test. The unit can be null for parameters and limits that carry no
     * value with a unit.
     */
    public class ResultRow {
        public String value;
        public String caption;
        public String unit;

        public ResultRow(String value, String caption, String unit) {
            this.value = value;
            this.caption = caption;
            this.unit = unit;
        }
    }

    /**
     * Keeps its inputs in static fields rather than on the instance. Any argument that is not a
     * StructureObject is cast to VersionedPayloadParser, so another type throws
     * ClassCastException. A null argument passes the cast and leaves both currentQrCode and
     * currentObject null.
     */
    public static AutotestResultsFragment newInstance(Object qrorObject, AutotestDefinitions content, String qrText) {
        autotestDefinitions = content;
        qrCodeText = qrText;

        // A missing definitions object is only logged; the fragment is still created.
        if (autotestDefinitions == null) Log.e(TAG, "Error loading autotest in results dialog");

        if (qrorObject instanceof StructureObject) {
            currentObject = ((StructureObject) qrorObject);
            currentQrCode = null;
        } else {
            currentQrCode = ((VersionedPayloadParser) qrorObject);
            currentObject = null;
        }
        return new AutotestResultsFragment();
    }

    /**
     * Registers for BtEvent on the event bus; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The style has to be set here in onCreate, before the dialog is built, for it to apply.
        setStyle(1, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.result_fragment_dialog, container, false);
        passFailText = rootView.findViewById(R.id.pass_faill_text);
        // The banner shows the pass text until a populate method applies the real status.
        passFailText.setText(rootView.getResources().getString(R.string.pass_text));
        idInput = rootView.findViewById(R.id.appliance_id_results);
        nameInput = rootView.findViewById(R.id.appliance_name_results);
        locationInput = rootView.findViewById(R.id.appliance_location_results);
        retestInput = rootView.findViewById(R.id.appliance_retest_results);
        testDateView = rootView.findViewById(R.id.test_date);
        userView = rootView.findViewById(R.id.appliance_user);
        shortcodeInput = rootView.findViewById(R.id.appliance_shortcode_results);
        statusLayout = rootView.findViewById(R.id.statusLayout);
        siteInput = rootView.findViewById(R.id.appliance_site_results);
        buildingInput = rootView.findViewById(R.id.appliance_building_results);
        siteLabel = rootView.findViewById(R.id.textSite);
        buildingLabel = rootView.findViewById(R.id.textBuilding);
        clearIdButton = rootView.findViewById(R.id.clear_id);
        clearNameButton = rootView.findViewById(R.id.clear_name);
        clearLocationButton = rootView.findViewById(R.id.clear_location);
        clearShortcodeButton = rootView.findViewById(R.id.clear_shortcode);
        clearSiteButton = rootView.findViewById(R.id.clear_site);
        clearBuildingButton = rootView.findViewById(R.id.clear_building);

        // Each clear icon empties only its paired EditText. The length and character filters do
        // not block an empty text.
        clearShortcodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shortcodeInput.setText("");
            }
        });

        clearIdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                idInput.setText("");
            }
        });

        clearNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameInput.setText("");
            }
        });

        clearLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                locationInput.setText("");
            }
        });

        clearSiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                siteInput.setText("");
            }
        });

        clearBuildingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildingInput.setText("");
            }
        });

        // Site and building start hidden; only object type 54 makes them visible again during
        // populate.
        setExtraFieldsVisible(false);
        resultsList = rootView.findViewById(R.id.results_list);
        // Both sources fill the same widgets. The structure source wins whenever it is set.
        if (currentObject != null) {
            populateFromStructure(currentObject);
        } else {
            populateFromQrCode(currentQrCode);
        }

        // A trailing "*" on the loaded shortcode triggers a warning. sendMeasurementCommand strips
        // every "*" before sending the shortcode.
        if (shortcodeInput.getText().toString().endsWith("*")) {
            Dialogs.showAlertDialogSafe(getString(R.string.info_title), getString(R.string.warning_shortcode_delta_warning), getActivity());
        }

        // The action ids 1 and 2 given here are the ones the listener below switches on.
        final ActionItem scanItem = new ActionItem(1, getString(R.string.scan), getResources().getDrawable(R.drawable.ic_menu_search));
        final ActionItem connectItem = new ActionItem(2, getString(R.string.connect), getResources().getDrawable(R.drawable.ic_action_communication));
        final QuickAction quickAction = new QuickAction(getActivity());
        quickAction.addActionItem(scanItem);
        quickAction.addActionItem(connectItem);
        quickAction.setListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);

                // Id 1 opens the device list activity. Any other id posts a request to reconnect
                // to the last device.
                if (actionId == 1) { // Scan
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    // The request is started on the activity, so the result comes back to the
                    // activity's onActivityResult and not to this fragment.
                    getActivity().startActivityForResult(serverIntent, 101);
                } else {
                    BtEvent btEvent = new BtEvent();
                    btEvent.setType(BtEventType.BT_CONNECT_TO_LAST);
                    EventBus.getDefault().post(btEvent);
                }
            }
        });

        connectButton = rootView.findViewById(R.id.bt_connect_disconnect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check if connected -> send disconnect signal
                if (BluetoothService.peekInstance() != null && BluetoothService.peekInstance().getState() == BluetoothService.STATE_CONNECTED) {
                    BtEvent btEvent = new BtEvent();
                    btEvent.setType(BtEventType.BT_DISCONNECT);
                    EventBus.getDefault().post(btEvent);
                } else {
                    quickAction.setAnimateTrack(false);
                    quickAction.showAtAnchor(v, false);
                    quickAction.setAnimationMode(4);
                }
            }
        });

        Button repeatAutotest = rootView.findViewById(R.id.qr_repeat_autotest_button);
        repeatAutotest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Defaults: an empty custom autotest, the shortcode path (start true) and normal
                // sending. Each branch below may override these.
                String customAutotest = "";
                boolean startMeasurement = true;
                boolean onlyShowWarning = false;

                // QR-sourced path. A VER1 payload matches none of the inner branches, so the
                // defaults above carry forward.
                if (currentQrCode != null) {
                    if (currentQrCode.getVersionType() != VersionedPayloadParser.VersionType.QRCODE_VER1) {
                        if ((currentQrCode.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER3)
                                || (currentQrCode.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER33)) {
                            // Code "42" rebuilds the custom autotest from the payload's
                            // measurements. A shortcode of "0" or "000" switches to the custom
                            // path.
                            if (currentQrCode.getVersionCode().equals("42")) {
                                List tmp = currentQrCode.getSegments().getMeasurements();
                                StringBuilder sb = new StringBuilder();
                                buildAutotest(tmp, sb, getDeviceInfo());
                                customAutotest = AutotestUtils.formatMsaEntry("custom", sb.toString());

                                EditText shortcode = getShortcodeInput(AutotestResultsFragment.this);
                                String nomString = shortcode.getText().toString();

                                // For example, a shortcode of "000" sets the flag to false, so
                                // sendMeasurementCommand sends shortcode "0" with
                                // BT_START_MEASUREMENT_USING_CUSTOM_AUTOTEST.
                                if (nomString.equals("0") || nomString.equals("000")) startMeasurement = false;
                            } else if (currentQrCode.getVersionCode().equals("54")) {
                                // Code "54" takes the custom autotest from the payload content via
                                // takeSecond, keyed with "custom".
                                customAutotest = AutotestUtils.takeSecond("custom", currentQrCode.getContent());

                                EditText shortcode = getShortcodeInput(AutotestResultsFragment.this);
                                String nomString = shortcode.getText().toString();

                                if (nomString.equals("0") || nomString.equals("000") || nomString.equals("0")) startMeasurement = false;
                            } else
                                startMeasurement = false;
                        } else {
                            // Other QR versions set onlyShowWarning, and sendMeasurementCommand
                            // then posts nothing.
                            Log.e(getLogTag(), "Cant start measurement for this kind of QR.");
                            onlyShowWarning = true;
                            startMeasurement = false;
                        }
                    }
                } else {
                    // Structure-sourced path: the raw text handed to newInstance is reparsed here
                    // only to learn its version.
                    VersionedPayloadParser parser = new VersionedPayloadParser(getQrCodeText(), null);

                    // VER1 and VER3 force the custom path with an empty custom autotest.
                    if (parser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER1) {
                        startMeasurement = false;
                        Log.d(getLogTag(), "QR version: VER 1");
                    } else if (parser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER3) {
                        startMeasurement = false;
                        Log.d(getLogTag(), "QR version: VER 3");
                    } else if (parser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER31) {
                        Log.d(getLogTag(), "QR version: VER 31");
                        // qrText was produced by toQRCode in populateFromStructure. Its
                        // "/"-separated segments starting with "M" become function strings.
                        StringBuilder tmp = buildCustomAutotest(getQrText(AutotestResultsFragment.this).split("/"), getDeviceInfo());
                        customAutotest = AutotestUtils.formatMsaEntry("custom", tmp.toString());

                        EditText shortcode = getShortcodeInput(AutotestResultsFragment.this);
                        String nomString = shortcode.getText().toString();

                        if (nomString.equals("0") || nomString.equals("000")) startMeasurement = false;
                    } else if (parser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER34) {
                        Log.d(getLogTag(), "QR version: VER 34");
                        StringBuilder tmp = buildCustomAutotest(getQrText(AutotestResultsFragment.this).split("/"), getDeviceInfo());
                        customAutotest = AutotestUtils.formatMsaEntry("custom", tmp.toString());

                        EditText shortcode = getShortcodeInput(AutotestResultsFragment.this);
                        String nomString = shortcode.getText().toString();

                        if (nomString.equals("0") || nomString.equals("000")) startMeasurement = false;
                    } else if (parser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER32_NEW_TO_SERVICE) {
                        if (verbose) Log.d(getLogTag(), "QR version: VER 32");
                        // For VER32, the parser's source is used as the device model key and its
                        // content as the autotest text.
                        String deviceModel = parser.getSource();
                        String autoTst = parser.getContent();
                        if (verbose) Log.d(getLogTag(), "AUTOTEST: " + deviceModel + " ;  " + autoTst);

                        // Codes "54" and "42" build the custom autotest differently, but both fall
                        // back to the custom path when the shortcode is "0" or "000".
                        if (parser.getVersionCode().equals("54")) {
                            customAutotest = AutotestUtils.takeSecond(deviceModel, autoTst);

                            EditText shortcode = getShortcodeInput(AutotestResultsFragment.this);
                            String nomString = shortcode.getText().toString();

                            if (nomString.equals("0") || nomString.equals("000") || nomString.equals("0")) startMeasurement = false;
                        } else if (parser.getVersionCode().equals("42")) {
                            customAutotest = AutotestUtils.formatMsaEntry(deviceModel, autoTst);

                            EditText shortcode = getShortcodeInput(AutotestResultsFragment.this);
                            String nomString = shortcode.getText().toString();

                            if (nomString.equals("0") || nomString.equals("000") || nomString.equals("0")) startMeasurement = false;
                        } else
                            startMeasurement = false;
                    } else {
                        // Any unlisted version goes to the custom path with whatever custom
                        // autotest it has, which is empty here.
                        startMeasurement = false;
                    }
                }

                String temporalSC = getShortcodeInput(AutotestResultsFragment.this).getText().toString();
                // A null raw shortcode counts as "", so clearing a field that loaded empty is not
                // seen as a change.
                boolean shortcodeChanged = !nullToEmpty(getShortcodeRaw(AutotestResultsFragment.this)).equals(temporalSC);
                // True only when a current QR payload exists and its version is QRCODE_VER3.
                boolean runningVersion33 = (getCurrentQrCode() != null)? (getCurrentQrCode().getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER3): false;
                // The choice dialog appears only when the shortcode was edited and the data came
                // from a structure or a VER3 QR. Otherwise the command is sent directly with the
                // flags worked out above.
                if ((shortcodeChanged) && ((getCurrentQrCode()==null) || ( runningVersion33))) {
                    showShortcodeChoice(AutotestResultsFragment.this, customAutotest);
                } else {
                    // The model string is the structure's base object id as text, for example 54
                    // becomes "54", or else the QR version code.
                    String modelStr = (getCurrentQrCode() == null)? String.valueOf(getCurrentObject().getBaseObjectId()): getCurrentQrCode().getVersionCode();
                    startMeasurement(AutotestResultsFragment.this, customAutotest, startMeasurement, onlyShowWarning, modelStr);
                }
            }
        });

        Button cancelButton = rootView.findViewById(R.id.qr_results_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing triggers onDismiss, which only logs.
                AutotestResultsFragment.this.getDialog().dismiss();
            }
        });

        Button remoteControls = rootView.findViewById(R.id.qr_button_instrument_controls);
        remoteControls.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Remote controls are opened by whoever listens for BT_SHOW_REMOTE_CONTROLS; this
                // fragment only posts the event.
                BtEvent btEvent = new BtEvent();
                btEvent.setType(BtEventType.BT_SHOW_REMOTE_CONTROLS);
                EventBus.getDefault().post(btEvent);
            }
        });

        return rootView;
    }

    /**
     * Offers three outcomes. Positive sends with an empty custom autotest on the shortcode path.
     * Neutral sends the caller's custom autotest on the custom path, which sends shortcode "0".
     * Negative just closes the dialog.
     */
    public final void showShortcodeOrCustomDialog(final String customAutotest) {
        AlertDialog.Builder n = new AlertDialog.Builder(getActivity());
        n.setTitle(getString(R.string.shortcode_or_custom_title));
        n.setMessage(getString(R.string.shortcode_or_custom_message));
        n.setPositiveButton(getString(R.string.shortcode_start_retest), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                String modelStr = (getCurrentQrCode() == null)? String.valueOf(currentObject.getBaseObjectId()): getCurrentQrCode().getVersionCode();
                // Even on the shortcode path, model "54" still gets "+" and the empty custom
                // autotest appended in sendMeasurementCommand.
                startMeasurement(AutotestResultsFragment.this, "", true, false, modelStr);
            }
        });
        n.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        n.setNeutralButton(getString(R.string.custom_test_restart), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                String modelStr = (getCurrentQrCode() == null)? String.valueOf(currentObject.getBaseObjectId()): getCurrentQrCode().getVersionCode();
                startMeasurement(AutotestResultsFragment.this, customAutotest, false, false, modelStr);
            }
        });

        n.show();
    }

    /**
     * Checks each inserted character with SigmaProtocol when the object type is 54, and with
     * ChecksumProtocol for any other type. It shows one toast per rejected character. If three
     * characters are pasted and only the second is rejected, the other two are inserted and one
     * toast is shown.
     */
    public InputFilter createInputFilter(final int objectType) {
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Sized to the inserted range, the largest the filtered text can be.
                StringBuilder builder = new StringBuilder(end - start);
                boolean allAllowed = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);

                    boolean allowed = false;

                    if (objectType == 54) {
                        allowed = SigmaProtocol.isAllowedChar(c);
                    } else {
                        allowed = ChecksumProtocol.isAllowedChar(c);
                    }

                    if (allowed) {
                        builder.append(c);
                    } else {
                        Toast.makeText(getActivity(), "Character not allowed", Toast.LENGTH_SHORT).show();
                        allAllowed = false;
                    }
                }
                // Returning null tells the framework to accept the source unchanged, which avoids
                // copying when nothing was dropped.
                if (allAllowed)
                    return null; // keep original
                else {
                    // A spanned source gets its spans copied onto the filtered text so its styling
                    // is kept.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(builder);
                        TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
                        return sp;
                    } else {
                        return builder;
                    }
                }
            }
        };
    }

    /**
     * Builds one row for ResultListAdapter using the same keys as rowKeys.
     */
    public HashMap createRowMap(String measureMsg, String results) {
        HashMap map = new HashMap();
        map.put("name", measureMsg);
        map.put("results", results);
        return map;
    }

    /**
     * Shows or hides the site and building inputs, their labels and their clear icons together as
     * one group of six views.
     */
    public final void setExtraFieldsVisible(boolean visible) {
        if (!visible) {
            siteInput.setVisibility(View.GONE);
            buildingInput.setVisibility(View.GONE);
            siteLabel.setVisibility(View.GONE);
            buildingLabel.setVisibility(View.GONE);
            clearSiteButton.setVisibility(View.GONE);
            clearBuildingButton.setVisibility(View.GONE);
        } else {
            siteInput.setVisibility(View.VISIBLE);
            buildingInput.setVisibility(View.VISIBLE);
            siteLabel.setVisibility(View.VISIBLE);
            buildingLabel.setVisibility(View.VISIBLE);
            clearSiteButton.setVisibility(View.VISIBLE);
            clearBuildingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used while assembling the command so that null fields become empty slots instead of the text
     * "null".
     */
    public final String nullToEmpty(String input) {
        return (input == null)? "": input;
    }

    /**
     * Maps a measurement status to banner text and color. NoResults and Cancel share the gray
     * background, and any status not listed leaves the banner as it is.
     */
    public void applyResultStatus(AbstractMeasurement.MeasurementStatus status) {
        switch (status) {
            case Ok:
                passFailText.setText(rootView.getResources().getString(R.string.pass_text));
                statusLayout.setBackgroundResource(R.color.pass_green);
                break;
            case NoResults:
                passFailText.setText(rootView.getResources().getString(R.string.noresult_text));
                statusLayout.setBackgroundResource(R.color.light_gray);
                break;
            case Fail:
                passFailText.setText(rootView.getResources().getString(R.string.fail_text));
                statusLayout.setBackgroundResource(R.color.fail_red);
                break;
            case Cancel:
                passFailText.setText(rootView.getResources().getString(R.string.cancel_text));
                statusLayout.setBackgroundResource(R.color.light_gray);
                break;
        }
    }

    /**
     * Same mapping as applyResultStatus, but for the StatusEnum carried by structures. Here
     * No_Result is the gray case.
     */
    public void applyStructureStatus(StatusEnum status) {
        switch (status) {
            case Ok:
                passFailText.setText(rootView.getResources().getString(R.string.pass_text));
                statusLayout.setBackgroundResource(R.color.pass_green);
                break;
            case No_Result:
                passFailText.setText(rootView.getResources().getString(R.string.noresult_text));
                statusLayout.setBackgroundResource(R.color.light_gray);
                break;
            case Fail:
                passFailText.setText(rootView.getResources().getString(R.string.fail_text));
                statusLayout.setBackgroundResource(R.color.fail_red);
                break;
            case Cancel:
                passFailText.setText(rootView.getResources().getString(R.string.cancel_text));
                statusLayout.setBackgroundResource(R.color.light_gray);
                break;
        }
    }

    /**
     * Registers a back-key handler only when getDialog() returns a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    // Only the key-up event is handled, so each back press dismisses once.
                    // Returning true consumes it; other keys are left to the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        Log.d(getLogTag(), "Back button intercepted in DialogFragment");
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Loads a structure into the view in steps: an early exit for unsupported types, the status
     * banner, qrText, the header parameters, the input filters, the field texts, and finally the
     * grouped result list.
     */
    public void populateFromStructure(StructureObject structable) {
        // Only models 42 and 54 carry results that can be shown
        if ((structable.getBaseObjectId() != 42) && (structable.getBaseObjectId() != 54)) {
            showNoResults("", "");
            return;
        }

        applyStructureStatus(structable.getOverAllStatus());
        // qrText is kept for the repeat button, which splits it on "/" for VER31 and VER34.
        qrText = structable.toQRCode(autotestDefinitions);

        // Check structures
        String paramValue;
        for (StructureParameter stParam: structable.getStructureParameters()) {
            // Only the first value of a parameter is used. A parameter with no values reads as "".
            if (stParam.getValues().size() > 0) {
                paramValue = stParam.getValues().get(0).getRawValue();
            } else {
                paramValue = "";
            }

            // Ids not listed are skipped. nameValue, locationValue, periodValue and testDate are
            // static, so a structure lacking one of them keeps what an earlier load stored.
            switch (stParam.getBaseObjectId()) {
                case (194): { // ID
                    // Of the display strings built here, only userText is put on screen, in
                    // userView. The editable fields receive the plain values.
                    idDisplay = "<font color='#585858'> " + rootView.getResources().getString(R.string.id_label);
                    idDisplay += "</font>" + paramValue;
                    idValue = paramValue;
                    break;
                }
                case (195): { // Name
                    nameDisplay = "<font color='#585858'> " + rootView.getResources().getString(R.string.name_label);
                    nameDisplay += "</font>" + paramValue;
                    nameValue = paramValue;
                    break;
                }
                case (261): { // Test date
                    // The stored date is twelve digits: day, month, four-digit year, hour and
                    // minute. A good parse is shown as day, short month name, year and time.
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("ddMMyyyyHHmm");

                    if (paramValue.length() == 0) {
                        testDate = paramValue;
                    } else {
                        AbstractInstant dt = null;
                        try {
                            // On a parse failure dt stays null, and the raw text is shown
                            // unchanged after the error is logged.
                            dt = dtf.parseDateTime(paramValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.getInstance().log("Wrong QR date parsing, trying to parse:" + paramValue + "Exception>" + e.getMessage());
                        }
                        if (dt != null) {
                            DateTimeFormatter f = DateTimeFormat.forPattern("dd MMM yyyy HH:mm");
                            testDate = dt.toString(f);
                        } else {
                            testDate = paramValue;
                        }
                    }
                    break;
                }
                case (212): { // Location
                    locationDisplay = "<font color='#585858'> " + rootView.getResources().getString(R.string.location_label);
                    locationDisplay += "</font>" + paramValue;
                    locationValue = paramValue;
                    break;
                }
                case (215): { // Period (aka Retest)
                    periodDisplay = "<font color='#585858'> " + rootView.getResources().getString(R.string.period_label);
                    periodDisplay += "</font>" + paramValue;
                    periodValue = paramValue;
                    break;
                }
                case (255): { // Shortcode
                    shortcodeText = "<font color='#585858'> " + rootView.getResources().getString(R.string.shortcode_label);
                    shortcodeText += "</font>" + paramValue;
                    shortcodeValue = paramValue;
                    shortcodeRaw = paramValue;
                    break;
                }
                case (259): { // User
                    userText = "<font color='#585858'> " + rootView.getResources().getString(R.string.user_label);
                    userText += "</font>" + paramValue;
                    userValue = paramValue;
                    break;
                }
                case (308): { // Building
                    buildingDisplay = "<font color='#585858'> " + rootView.getResources().getString(R.string.building_label);
                    buildingDisplay += "</font>" + paramValue;
                    buildingValue = paramValue;
                    break;
                }
                case (331): { // site
                    siteDisplay = "<font color='#585858'> " + rootView.getResources().getString(R.string.site_label);
                    siteDisplay += "</font>" + paramValue;
                    siteValue = paramValue;
                    break;
                }
            }
        }

        // Set parameter text
        SparseIntArray lengthIDS = RegionSparseArrays.getIconSetForObject(structable);
        // Length limits are looked up by parameter id. SparseIntArray.get returns 0 for a missing
        // key, and a LengthFilter of 0 accepts no input for that field.
        int idLengthID = lengthIDS.get(194);
        // The length filter runs before the character filter, and each field gets the character
        // rule for this object type.
        idInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(idLengthID), createInputFilter(structable.getBaseObjectId()) });
        int nameLengthID = lengthIDS.get(195);
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nameLengthID), createInputFilter(structable.getBaseObjectId()) });
        int locationLengthID = lengthIDS.get(212);
        locationInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(locationLengthID), createInputFilter(structable.getBaseObjectId()) });
        int retestLengthID = lengthIDS.get(215);
        retestInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(retestLengthID), createInputFilter(structable.getBaseObjectId()) });
        int shortcodeLengthID = lengthIDS.get(255);
        shortcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(shortcodeLengthID), createInputFilter(structable.getBaseObjectId()) });

        int buildingLengthID = lengthIDS.get(308);
        buildingInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(buildingLengthID), createInputFilter(structable.getBaseObjectId()) });
        int siteLengthID = lengthIDS.get(331);
        siteInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(siteLengthID), createInputFilter(structable.getBaseObjectId()) });

        // fromHtml is applied to plain values as well; only userText carries markup.
        idInput.setText(HtmlUtil.fromHtml(idValue));
        nameInput.setText(HtmlUtil.fromHtml(nameValue));
        locationInput.setText(HtmlUtil.fromHtml(locationValue));
        retestInput.setText(HtmlUtil.fromHtml(periodValue));
        testDateView.setText(HtmlUtil.fromHtml(testDate));
        userView.setText(HtmlUtil.fromHtml(userText));
        shortcodeInput.setText(HtmlUtil.fromHtml(shortcodeValue));
        buildingInput.setText(HtmlUtil.fromHtml(buildingValue));
        siteInput.setText(HtmlUtil.fromHtml(siteValue));

        // For type 54 an empty shortcode becomes "0". shortcodeRaw is set to match, so the repeat
        // button does not treat the "0" as an edit.
        if (structable.getBaseObjectId() == 54) {
            setExtraFieldsVisible(true);

            if (shortcodeValue.isEmpty()) {
                shortcodeValue = "0";
                shortcodeInput.setText(HtmlUtil.fromHtml(shortcodeValue));
                shortcodeRaw = shortcodeValue;
            }
        }

        // Each test becomes one group whose rows come in a fixed order: results, sub-results, set
        // parameters, then limits.
        List<StructureMeasurementObject> structTests = structable.getStructureMeasurements();
        ArrayList<ResultGroup> items = new ArrayList<ResultGroup>();
        String value, unit, caption, rowCaption;
        for (StructureMeasurementObject s: structTests) { // Recorre los tests
            caption = s.getBaseObject().getCaption();
            StatusEnum status = s.getStatus();
            List<ResultRow> measureResultRows = new ArrayList<ResultRow>();

            for (StructureMeasurementResult smr: s.getMeasurementResults()) { // Recorre los measurement results
                // The first value is read unconditionally, so every result needs at least one
                // value.
                value = smr.getValues().get(0);

                // Validation-type results are rendered by ResultFormatter and get no unit of their
                // own.
                if (ResultFormatter.isValidationType(smr.getBaseObjectId())) {
                    value = ResultFormatter.formatResult(smr.getBaseObjectId(), value);
                    unit = "";
                } else if (smr.getBaseObject().getId() == 385) {
                    value = smr.getValues().get(0);
                    try {
                        // Parsing and re-printing normalizes the number, so "007" is decoded as
                        // "7". A non-integer value skips decoding and is shown as read.
                        String errNum = String.valueOf(Integer.parseInt(value));
                        value = ValueCodec.decode(errNum);
                    } catch (NumberFormatException e) {
                            /* Not an integer */ }
                    unit = "";
                } else if (smr.getValuesListWithUnit().size() > 0) {
                    value = smr.getValues().get(0);
                    BaseStructureValueWithUnit buu = smr.getValuesListWithUnit().get(0);

                    // The prefix unit is cut out of the value text, so "12k" with prefix "k" shows
                    // as "12" with unit "k". replace removes every occurrence, not just a trailing
                    // one.
                    if (buu.getPrefixUnit() != null) {
                        unit = buu.getPrefixUnit();
                        value = value.replace(unit, "");
                    } else
                        unit = "";
                } else {
                    value = smr.getValues().get(0);
                    unit = "";
                }

                rowCaption = smr.getBaseObject().getCaption();
                // The base object's coded unit is appended to any prefix found above. When the
                // base object has no unit-and-prefix, the unit is reset to "" even if a prefix was
                // set.
                if (smr.getBaseObject().getUnitAndPrefix() != null)
                    unit += smr.getBaseObject().getUnitAndPrefix().getCodedUnitPrefixStr();
                else
                    unit = "";

                ResultRow row = new ResultRow(value, rowCaption, unit);
                measureResultRows.add(row);
            }

            // Sub-results differ from results: values with a unit use the combined coded string,
            // and the unit is replaced rather than appended.
            for (StructureMeasurementResult smr: s.getSubMeasurementResults()) { // Recorre los measurement results
                value = smr.getValues().get(0);
                if (ResultFormatter.isValidationType(smr.getBaseObjectId())) {
                    value = ResultFormatter.formatResult(smr.getBaseObjectId(), value);
                } else if (smr.getValuesListWithUnit().size() > 0) {
                    BaseStructureValueWithUnit buu = smr.getValuesListWithUnit().get(0);
                    value = buu.getCodedCombinedValueAndData();
                } else {
                    value = smr.getValues().get(0);
                }

                rowCaption = smr.getBaseObject().getCaption();
                if (smr.getBaseObject().getUnitAndPrefix() != null)
                    unit = smr.getBaseObject().getUnitAndPrefix().getCodedUnitPrefixStr();
                else
                    unit = "";

                ResultRow row = new ResultRow(value, rowCaption, unit);
                measureResultRows.add(row);
            }

            for (StructureMeasurementParameter smp: s.getMeasurementParameters()) { // Recorre los measurement parameters
                // Unset parameters produce no row. The unit starts as " " and stays " " for a raw
                // value, while a parameter without values gets a null unit.
                if (smp.isSet()) {
                    unit = " ";
                    if (smp.getValues().size() > 0) {
                        if (smp.getValues().get(0).getValueWithUnit() != null) {
                            value = smp.getValues().get(0).getValueWithUnit().getValue();
                            if (smp.getValues().get(0).getValueWithUnit().getBaseUnitAndPrefix() != null)
                                unit = smp.getValues().get(0).getValueWithUnit().getBaseUnitAndPrefix().getCodedUnitPrefixStr();
                            else
                                unit = smp.getValues().get(0).getValueWithUnit().getPrefixUnit();
                            if (unit == null) unit = " ";
                        } else
                            value = smp.getValues().get(0).getRawValue();
                    } else {
                        value = "";
                        unit = null;
                    }

                    rowCaption = smp.getBaseObject().getCaption();
                    ResultRow row = new ResultRow(value, rowCaption, unit);
                    measureResultRows.add(row);
                }
            }

            // Every limit produces a row. Limits with a raw value or no value at all get a null
            // unit.
            for (StructureMeasurementLimit sml: s.getResultLimits()) { // Recorre los measurement limits
                if (sml.getValues().size() > 0) {
                    if (sml.getValues().get(0).getValueWithUnit() != null) {
                        value = sml.getValues().get(0).getValueWithUnit().getValue();
                        if (sml.getValues().get(0).getValueWithUnit().getBaseUnitAndPrefix() != null)
                            unit = sml.getValues().get(0).getValueWithUnit().getBaseUnitAndPrefix().getCodedUnitPrefixStr();
                        else
                            unit = sml.getValues().get(0).getValueWithUnit().getPrefixUnit();
                        if (unit == null) unit = " ";
                    } else {
                        value = sml.getValues().get(0).getRawValue();
                        unit = null;
                    }
                } else {
                    value = "";
                    unit = null;
                }

                rowCaption = sml.getBaseObject().getCaption();
                ResultRow row = new ResultRow(value, rowCaption, unit);
                measureResultRows.add(row);
            }

            items.add(new ResultGroup(caption, measureResultRows, status));
        }

        // Create and set list
        TestResultAdapter structureAdapter = new TestResultAdapter(getActivity(), R.layout.qr_result_list_item, items);
        resultsList.setAdapter(structureAdapter);
    }

    /**
     * shortcodeRaw is taken from the same getter as shortcodeValue, so both start equal.
     * The parser's field names do not follow the payload layout: after the object type
     * (versionCode, 42 or 54) the header holds id, name (serial), location (operator) and user
     * (location), in StructureObject's QR order; the "A" line holds the shortcode (model) and the
     * "D" line the retest months (sequence), as LabelParseUtils.parseFormatB130 reads them. For
     * model 54 two more header fields follow in the registry order 308 building (label), 331 site
     * (note).
     */
    public void populateFromQrCode(VersionedPayloadParser qrCode) {
        // The status is kept in resultStatus because the result list adapter below also receives
        // it.
        resultStatus = qrCode.getResultType();
        applyResultStatus(resultStatus);
        dateValue = qrCode.getFormattedDate();
        idValue = qrCode.getIdentifier();
        nameValue = qrCode.getSerial();
        locationValue = qrCode.getOperator();
        periodValue = qrCode.getSequence();
        userValue = qrCode.getLocation();
        shortcodeValue = qrCode.getModel();
        siteValue = qrCode.getNote();
        buildingValue = qrCode.getLabel();
        shortcodeRaw = qrCode.getModel();

        // Length and character filters are installed only for codes "54" and "42". Fields for any
        // other code get no filters.
        if (qrCode.getVersionCode().equals("54")) {
            SparseIntArray lengthIDS = RegionSparseArrays.getIconSetForType(54);
            int idLengthID = lengthIDS.get(194);
            idInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(idLengthID), createInputFilter(54) });
            int nameLengthID = lengthIDS.get(195);
            nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nameLengthID), createInputFilter(54) });
            int locationLengthID = lengthIDS.get(212);
            locationInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(locationLengthID), createInputFilter(54) });
            int retestLengthID = lengthIDS.get(215);
            retestInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(retestLengthID), createInputFilter(54) });
            int shortcodeLengthID = lengthIDS.get(255);
            shortcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(shortcodeLengthID), createInputFilter(54) });

            int buildingLengthID = lengthIDS.get(308);
            buildingInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(buildingLengthID), createInputFilter(54) });
            int siteLengthID = lengthIDS.get(331);
            siteInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(siteLengthID), createInputFilter(54) });
        }

        if (qrCode.getVersionCode().equals("42")) {
            SparseIntArray lengthIDS = RegionSparseArrays.getIconSetForType(42);
            int idLengthID = lengthIDS.get(194);
            idInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(idLengthID), createInputFilter(42) });
            int nameLengthID = lengthIDS.get(195);
            nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nameLengthID), createInputFilter(42) });
            int locationLengthID = lengthIDS.get(212);
            locationInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(locationLengthID), createInputFilter(42) });
            int retestLengthID = lengthIDS.get(215);
            retestInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(retestLengthID), createInputFilter(42) });
            int shortcodeLengthID = lengthIDS.get(255);
            shortcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(shortcodeLengthID), createInputFilter(42) });

            int buildingLengthID = lengthIDS.get(308);
            buildingInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(buildingLengthID), createInputFilter(42) });
            int siteLengthID = lengthIDS.get(331);
            siteInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(siteLengthID), createInputFilter(42) });
        }

        // The user line is built from the payload's location getter with the gray user label,
        // matching the layout described above.
        userText = "<font color='#585858'> " + rootView.getResources().getString(R.string.user_label);
        userText += "</font>" + qrCode.getLocation();

        idInput.setText(HtmlUtil.fromHtml(idValue));
        nameInput.setText(HtmlUtil.fromHtml(nameValue));
        locationInput.setText(HtmlUtil.fromHtml(locationValue));
        retestInput.setText(HtmlUtil.fromHtml(periodValue));
        testDateView.setText(HtmlUtil.fromHtml(dateValue));
        userView.setText(HtmlUtil.fromHtml(userText));
        shortcodeInput.setText(HtmlUtil.fromHtml(shortcodeValue));

        // As on the structure path, type 54 shows site and building and turns an empty shortcode
        // into "0", with shortcodeRaw kept equal.
        if (qrCode.getVersionCode().equals("54")) {
            setExtraFieldsVisible(true);
            if (shortcodeValue.isEmpty()) {
                shortcodeValue = "0";
                shortcodeInput.setText(HtmlUtil.fromHtml(shortcodeValue));
                shortcodeRaw = shortcodeValue;
            }
        }

        // The site and building getters can return null, which is shown as an empty field.
        if (siteValue != null)
            siteInput.setText(HtmlUtil.fromHtml(siteValue));
        else
            siteInput.setText("");

        if (buildingValue != null)
            buildingInput.setText(HtmlUtil.fromHtml(buildingValue));
        else
            buildingInput.setText("");

        // Segments arrive as maps keyed to match rowKeys, so the adapter can bind them to
        // rowViewIds.
        qrResultItems = qrCode.getSegments().toMapList();
        ResultListAdapter qrResultsAdapter = new ResultListAdapter(getActivity(), qrResultItems, R.layout.qr_result_list_item, rowKeys, rowViewIds, resultStatus);
        resultsList.setAdapter(qrResultsAdapter);
    }

    /**
     * Clears every field and shows the no-results text on the fail color, with a single
     * placeholder row in the list.
     */
    public void showNoResults(String qrCode, String qrdata) {
        setStyle(0, android.R.style.Theme_Holo_Light);
        idInput.setText("");
        nameInput.setText("");
        locationInput.setText("");
        retestInput.setText("");
        testDateView.setText("");
        userView.setText("");
        shortcodeInput.setText("");
        buildingInput.setText("");
        siteInput.setText("");

        applyResultStatus(AbstractMeasurement.MeasurementStatus.Fail);
        // This overrides the fail text that applyResultStatus just set; only its red background
        // remains.
        passFailText.setText(R.string.no_results_text);
        ArrayList resultItems = new ArrayList();
        HashMap itemRow = createRowMap("None", "None$0");
        resultItems.add(itemRow);
        ResultListAdapter resultAdapter = new ResultListAdapter(rootView.getContext(), resultItems, R.layout.result_list_item_2, rowKeys, rowViewIds, resultStatus);
        resultsList.setAdapter(resultAdapter);
    }

    /**
     * Turns "/"-separated QR segments into function strings, one per segment starting with "M".
     * Other segments are ignored.
     */
    public static StringBuilder buildCustomAutotest(String[] parsedCode, AutotestDefinitions di) {
        StringBuilder automationString = new StringBuilder();
        int baseId = 0;
        String suffix;

        for (String s: parsedCode) {
            if (s.startsWith("M")) {
                // For "M:12+ab" the "+" split gives ["M:12","ab"] and the ":" split gives id 12
                // and suffix "ab". With no "+", or with more than one, the suffix is null.
                String[] split = s.split("\\+");
                String[] codeParts = split[0].split(":");
                // A non-numeric id throws NumberFormatException out of this method.
                baseId = Integer.parseInt(codeParts[1]);
                if (split.length == 2) {
                    suffix = split[1];
                } else {
                    suffix = null;
                }
                automationString.append(AutotestUtils.buildFunctionString(baseId, suffix, di, false));
                automationString.append("\r");
            }
        }

        return automationString;
    }

    /**
     * Builds "model~id;name;location;retest;shortcode" from the current inputs and posts it as an
     * instrument command. For example, model "42", id "A1", name "Drill", empty location, retest
     * "12" and shortcode "5" give "42~A1;Drill;;12;5".
     */
    public final void sendMeasurementCommand(String customAutotest, boolean startMeasurement, boolean onlyShowWarning, String modelID) {
        StringBuilder paramFields = new StringBuilder();
        String id = idInput.getText().toString();
        String name = nameInput.getText().toString();
        String location = locationInput.getText().toString();
        String retest = retestInput.getText().toString();
        String site = siteInput.getText().toString();
        String building = buildingInput.getText().toString();
        // On the custom path the shortcode is always sent as "0". On the shortcode path every "*"
        // is removed first.
        String shortcode = (startMeasurement) ? shortcodeInput.getText().toString().replace("*", "") : "0";

        paramFields.append(nullToEmpty(modelID));
        paramFields.append("~");
        paramFields.append(nullToEmpty(id));
        paramFields.append(";");
        paramFields.append(nullToEmpty(name));
        paramFields.append(";");
        paramFields.append(nullToEmpty(location));
        paramFields.append(";");
        paramFields.append(nullToEmpty(retest));
        paramFields.append(";");
        paramFields.append(nullToEmpty(shortcode));

        // Only model "54" carries the two extra fields, each followed by ";". The site goes before
        // the building.
        if (modelID.equals("54")) {
            paramFields.append(";");
            paramFields.append(nullToEmpty(site));
            paramFields.append(";");
            paramFields.append(nullToEmpty(building));
            paramFields.append(";");
        }

        // When onlyShowWarning is set, nothing is posted; the caller has already logged the
        // reason.
        if (!onlyShowWarning) {
            if (startMeasurement) { // Use shortcode
                BtEvent shortcodeMeasurement = new BtEvent();
                // Model "54" appends "+" and the custom autotest even on the shortcode path; other
                // models send only the fields.
                if (modelID.equals("54")) {
                    shortcodeMeasurement.setData(paramFields.toString() + "+" + customAutotest);
                } else {
                    shortcodeMeasurement.setData(paramFields.toString());
                }
                shortcodeMeasurement.setType(BtEventType.BT_INSTRUMENT_COMMAND);
                shortcodeMeasurement.setCommand(BtCommand.BT_START_MEASUREMENT_USING_SHORTCODE);
                EventBus.getDefault().post(shortcodeMeasurement);
            } else { // Don't use shortcode
                BtEvent cMeasurement = new BtEvent();
                // The custom path always appends "+" and the custom autotest, even when that
                // string is empty.
                cMeasurement.setData(paramFields.toString() + "+" + customAutotest);
                cMeasurement.setType(BtEventType.BT_INSTRUMENT_COMMAND);
                cMeasurement.setCommand(BtCommand.BT_START_MEASUREMENT_USING_CUSTOM_AUTOTEST);
                EventBus.getDefault().post(cMeasurement);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            // This lets both a tap outside and the back key close the dialog, alongside the key
            // listener set in onStart.
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            Log.d(TAG, "Set dialog cancelable true");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "Dialog dismissed.");
    }

    /**
     * EventBus delivers every BtEvent here while the fragment is registered. Only BT_STATUS is
     * acted on, and other types are ignored.
     */
    @Subscribe
    public void onEvent(BtEvent event) {
        switch (event.getType()) {
            case BT_STATUS:
                updateConnectButton();
                break;
        }
    }

    /**
     * Reflects the service state on the button: red "disconnect" while connected, blue "connect"
     * otherwise. With no service instance the button is left as it is.
     */
    public final void updateConnectButton() {
        if (BluetoothService.peekInstance() != null) {
            if (BluetoothService.peekInstance().getState() == BluetoothService.STATE_CONNECTED) {
                connectButton.setText(R.string.disconnect);
                connectButton.setBackgroundResource(R.color.alert_red);
            } else {
                connectButton.setText(R.string.connect);
                connectButton.setBackgroundResource(R.drawable.blue_button);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unregisters from the event bus; pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button on resume so it shows the current state without waiting for the
        // next BT_STATUS event.
        updateConnectButton();
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Like the other static accessors below, this just returns the given instance's field and is
     * what the click handlers in onCreateView call.
     */
    public static EditText getShortcodeInput(AutotestResultsFragment instance) {
        return instance.shortcodeInput;
    }

    public static String getQrText(AutotestResultsFragment instance) {
        return instance.qrText;
    }

    public static boolean isVerbose(AutotestResultsFragment instance) {
        return instance.verbose;
    }

    public static String getShortcodeRaw(AutotestResultsFragment instance) {
        return instance.shortcodeRaw;
    }

    /**
     * Forwards to the instance's dialog, which the repeat button opens when the shortcode was
     * edited.
     */
    public static void showShortcodeChoice(AutotestResultsFragment instance, String customAutotest) {
        instance.showShortcodeOrCustomDialog(customAutotest);
    }

    public static StructureObject getCurrentObject() {
        return currentObject;
    }

    /**
     * Forwards to sendMeasurementCommand on the given instance; the repeat button and the choice
     * dialog both go through here.
     */
    public static void startMeasurement(AutotestResultsFragment instance, String customAutotest, boolean startMeasurement, boolean onlyShowWarning, String modelID) {
        instance.sendMeasurementCommand(customAutotest, startMeasurement, onlyShowWarning, modelID);
    }

    public static EditText getIdInput(AutotestResultsFragment instance) {
        return instance.idInput;
    }

    public static EditText getNameInput(AutotestResultsFragment instance) {
        return instance.nameInput;
    }

    public static EditText getLocationInput(AutotestResultsFragment instance) {
        return instance.locationInput;
    }

    public static EditText getSiteInput(AutotestResultsFragment instance) {
        return instance.siteInput;
    }

    public static EditText getBuildingInput(AutotestResultsFragment instance) {
        return instance.buildingInput;
    }

    /**
     * Returns the static payload set by newInstance; it is null when the fragment was built from a
     * structure.
     */
    public static VersionedPayloadParser getCurrentQrCode() {
        return currentQrCode;
    }

    public static AutotestDefinitions getDeviceInfo() {
        return autotestDefinitions;
    }

    public static String getQrCodeText() {
        return qrCodeText;
    }

}
