/*
 * Shows the parameters of the structure element picked in the tree as an editable form and writes
 * edits back into that element's model. A selection arrives through onStart or a
 * TREE_ELEMENT_SELECTED event. loadParameters then clears the parameters_frame layout, and
 * buildParameterViews adds a caption and a value view for each visible parameter, tags each value
 * view "PARAM_|ID|<id>|<slot>" and records the tag in viewTags. refreshParameters later finds
 * views by those tags and readViewValue stores their text in the model, so the views must be built
 * before any write-back or scan result is applied. Full QR scans, single-field barcode scans, the
 * risk dialog and the autotest selector deliver values through onActivityResult or EventBus. The
 * fields locked, lockAllowed and lockedPrefixes decide which views stay editable.
 */
package app.measurements;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.appliance.RegionHelper;
import app.autotest2.DrateRexFragment;
import app.dialog2.DateTimePickerDialog;
import app.result.StructureResultHelper;
import app.risk.RiskFragment;
import app.tabs.AffiliationAdapter;
import app.util.Dialogs;
import app.util.LogTag;
import app.util2.IdGenerator;
import autotest.AutotestEntries;
import bluetooth.scanner.ScanResult;
import events.BtEvent;
import events.BtCommand;
import events.BtEventType;
import quariLia.externalBtQRdialog;
import helper.ScannerHelper;
import instrument.protocol.ChecksumProtocol;
import instrument.protocol.SigmaProtocol;
import logging.AppLogger;
import payload.VersionedPayloadParser;
import selection.AutotestSelectionDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationsFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.BcParameterBase;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitAndPrefix;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/**
 * The host activity must implement ActivityCommunicator, which onAttach enforces. onCreateView
 * asks for the instance to be retained, so fields such as viewTags, selectedItem and the pending
 * tags live on across configuration changes while the views are rebuilt.
 */
public class ParametersFragment extends Fragment {

    public static final String TAG = LogTag.getLogTag() + ParametersFragment.class.getSimpleName();

    /**
     * Tags starting with one of these prefixes are locked. isLockedParam reports them,
     * refreshEnabledState keeps their views disabled after an unlock, and createValueView gives
     * them no clear or scan button. The check is a plain startsWith, so the slot suffix is
     * ignored: "PARAM_|ID|261|0" matches the second entry.
     */
    public static final ArrayList<String> lockedPrefixes =
            new ArrayList<String>(Arrays.asList(
                    "PARAM_|ID|323",
                    "PARAM_|ID|261",
                    "PARAM_|ID|259"));

    /**
     * Set in onAttach. Used to read the current selection, to save changes after every text edit
     * and to open the chooser for a Bluetooth scanner.
     */
    public ActivityCommunicator communicator;
    /**
     * Round-tripped through the saved state under the key "ParametersFragment:Content";
     * newInstance sets it directly on the instance.
     */
    public String content = "???";

    /**
     * Gates the debug Log calls; anonymous listeners read it through the static isDebugLogging.
     */
    public boolean debugLogging = false;
    /**
     * Looked up from the activity by R.id.parameters_frame in loadParameters and
     * clearParametersView. Every findViewWithTag in this class searches inside it, so it must be
     * non-null before refreshParameters, applyQrData or a scan result runs.
     */
    public LinearLayout parametersFrame;
    /**
     * A raw Hashtable whose keys and values are both the view tag, so registering a tag twice
     * leaves one entry. registerViewTag creates it lazily, and it is emptied on each load.
     * Hashtable iteration order is not defined, so full refreshes visit the views in no fixed
     * order.
     */
    public Hashtable viewTags;
    /**
     * Captured in onCreateView. createValueView and addAffiliationSpinner inflate with it, so
     * views can only be built after onCreateView has run.
     */
    public LayoutInflater layoutInflater;

    /**
     * The element whose parameters are displayed and into which readViewValue writes. It is
     * replaced on onStart and on tree selection, and clearParametersView sets it to null.
     */
    public StructureResultHelper selectedItem;
    /**
     * Tag of the field whose scan button was pressed last. applyScannedValue writes the scanned
     * text there and resets this to "" only when the view was found. A request 6700 result that
     * arrives while it is empty is ignored.
     */
    public String pendingScanTag = "";
    /**
     * buildParameterViews overwrites it for each parameter before createValueView reads it for the
     * LengthFilter, so the initial value is replaced before any field is built. It becomes the
     * region table value when that is non-zero, and 25 otherwise.
     */
    public int maxInputLength = 14;

    /**
     * Request code of the menu's full QR scan through the scanner intent. The other codes used
     * here are 9999 for the external scanner dialog, 6700 for a single-field scan, 123 for the
     * risk dialog and 456 for the autotest selection. onActivityResult treats 6701 and 9999 alike.
     */
    public int scanRequestCode = 6701;
    /**
     * Tag of the parameter 215 view, recorded when its risk button is built. The "retest" extra
     * from the risk dialog (request 123) is written into that view.
     */
    public String riskCalcTag = "";
    /**
     * Tag of the parameter 255 view. When an autotest is picked (request 456), that view is set to
     * "0".
     */
    public String customTestTag ="";
    /**
     * Mirror of the "bt_scanner" preference, reread in onResume. When it is true, a field's scan
     * button opens the communicator's chooser, and the result returns as a ScanResult event
     * instead of through onActivityResult.
     */
    public boolean btScannerEnabled = false;
    /**
     * Whether the form counts as locked. Every refreshParameters call sets it, buildParameterViews
     * decides it for base objects 42 and 54, and the unlock menu item clears it. While it is true,
     * the scan menu icon is the disabled one and the scan action only shows a toast.
     */
    public boolean locked = false;
    /**
     * Static, so it is shared by every instance. The unlock menu item sets it to false, so the
     * next buildParameterViews skips the lock decision and applies refreshEnabledState instead.
     * The build sets it back to true at its end, so an unlock covers one rebuild.
     */
    public static boolean lockAllowed = true;
    /**
     * Set to "customAutotestTextViewTag" when the parameter 255 row is built. The request 456
     * result and the 255 branch of readViewValue use it to find the autotest name view.
     */
    public String autotestViewTag;


    /**
     * content is set on the instance; onSaveInstanceState saves it and onCreate restores it.
     */
    public static ParametersFragment newInstance(String content, String header) {
        ParametersFragment pointsFragment = new ParametersFragment();
        pointsFragment.content = content;

        return pointsFragment;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The communicator's selection is cast to StructureResultHelper. Nothing is built when it
        // is null.
        StructureResultHelper selectedItem = (StructureResultHelper) communicator.getSelectedElement();
        this.selectedItem = selectedItem;
        if (selectedItem != null) {
            loadParameters(selectedItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes every registered view back into the model before the fragment leaves the screen,
        // without adding virtual values. Like every refreshParameters call, this also sets locked
        // to true.
        refreshParameters(null, false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so a changed preference applies as soon as the fragment comes
        // back.
        btScannerEnabled = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getBoolean(
                        "bt_scanner", false);
    }

    //region ScanResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled. The "SCAN_RESULT" extra is read first for every
        // request code, so an OK result needs a non-null intent even for requests 123 and 456.
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            // Request 6701 comes from the scanner intent and 9999 from the external scanner
            // dialog; both carry a whole-form payload.
            if (requestCode == scanRequestCode || requestCode == 9999) // from bar scanner
            {
                // The parser classifies the payload by version. Every recognised version takes the
                // same path: fill the matching fields, then write all registered views back into
                // the model, so scanned values reach the element without any typing.
                VersionedPayloadParser payloadParser = new VersionedPayloadParser(contents, null);
                if (payloadParser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER1) {
                    applyQrData(payloadParser);
                    refreshParameters(null, false,false);
                } else if (payloadParser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER3) {
                    applyQrData(payloadParser);
                    refreshParameters(null, false,false);
                } else if (payloadParser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER31) {
                    applyQrData(payloadParser);
                    refreshParameters(null, false,false);
                } else if (payloadParser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER32_NEW_TO_SERVICE) {
                    applyQrData(payloadParser);
                    refreshParameters(null, false,false);
                } else if (payloadParser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER33) {
                    applyQrData(payloadParser);
                    refreshParameters(null, false,false);
                } else if (payloadParser.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER34) {
                    applyQrData(payloadParser);
                    refreshParameters(null, false,false);
                } else {
                    // Content in no recognised format is only shown, not applied.
                    Toast.makeText(getActivity(), "scanned: " + contents, Toast.LENGTH_LONG).show();
                }

            }

            // A single-field scan started by a field's scan button; pendingScanTag names the
            // target field.
            if (requestCode == 6700 && pendingScanTag.length() > 0) {
                applyScannedValue(contents);
            }
            if (requestCode == 123) {
                // setText on the risk field fires that field's TextWatcher, and the explicit
                // refresh of riskCalcTag then reads the field again. Both paths pass updateRelated
                // true, so applyExpiryFromRetest recomputes parameter 257 from the new parameter
                // 215 value.
                String retest = intent.getStringExtra("retest");
                if (resultCode == Activity.RESULT_OK) {
                    View view = parametersFrame.findViewWithTag(riskCalcTag);
                    if (view != null) {
                        AutoCompleteTextView retestTextView = ((AutoCompleteTextView) view);
                        retestTextView.setText(retest);
                        refreshParameters(riskCalcTag, false, false);
                    }
                }
            }

            if (requestCode == 456) {
                // Order matters here. The 255 field is set to "0" first, and readViewValue removes
                // the element's custom autotest entry only for codes other than "0" and "000".
                // That way the entry added below survives the write-back that this setText
                // triggers.
                AutotestEntries entry = (AutotestEntries) intent.getSerializableExtra("custom_autotest");
                if (resultCode == Activity.RESULT_OK) {
                    View view = parametersFrame.findViewWithTag(customTestTag);
                    if (view != null) {
                        AutoCompleteTextView autoCompleteTextView = ((AutoCompleteTextView) view);
                        autoCompleteTextView.setText("0");
                        refreshParameters(customTestTag, false, false);
                    }

                    view = parametersFrame.findViewWithTag(autotestViewTag);
                    if (view != null) {
                        TextView textView = ((TextView) view);
                        textView.setText(entry.name);
                        // The copy is keyed by the selected element's guid, and
                        // setStructureAutotest stores the same guid, so later find calls with
                        // getStructureAutotest locate this entry.
                        AutotestEntries newEntry = new AutotestEntries(entry.id, entry.name, entry.definition, selectedItem.getGuid());
                        newEntry.standard = entry.standard;
                        InterLayerBase.getActiveProject().customAutotestEntries.add(newEntry);
                        selectedItem.getStructureObject().setStructureAutotest(selectedItem.getGuid());
                    }

                }
            }


        }

    }

    /**
     * Each registered view gets the payload value that matches its parameter id. Ids not listed
     * keep their text. The views must already exist, so this has to run after loadParameters.
     * The parser names the V3x header fields by position; StructureObject writes them in the order
     * 194, 195, 212, 259, 255, 261, 215, 308, 331, which the getters below follow.
     */
    public final void applyQrData(VersionedPayloadParser payloadParser) {
        // Walks the registered tags rather than the parameter list, so only parameters currently
        // shown can receive payload values. Each setText also fires the field's TextWatcher where
        // one is attached.
        Iterator it = viewTags.values().iterator();

        while (it.hasNext()) {

            String viewTag = (String) it.next();
            View view = parametersFrame.findViewWithTag(viewTag);
            if (view != null) {

                // parseParamId yields 0 for tags that do not start with "PARAM_", and 0 falls to
                // the default case.
                int id = parseParamId(viewTag);

                switch (id) {
                    case 194:
                        ((AutoCompleteTextView) view).setText(payloadParser.getIdentifier());
                        break;
                    case 195:
                        ((AutoCompleteTextView) view).setText(payloadParser.getSerial());
                        break;
                    case 212:
                        ((AutoCompleteTextView) view).setText(payloadParser.getOperator());
                        break;
                    case 215:
                        ((AutoCompleteTextView) view).setText(payloadParser.getSequence());
                        break;
                    case 255:
                        ((AutoCompleteTextView) view).setText(payloadParser.getModel());
                        break;
                    case 308:
                        ((AutoCompleteTextView) view).setText(payloadParser.getLabel());
                        break;
                    case 331:
                        ((AutoCompleteTextView) view).setText(payloadParser.getNote());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes a scanned code into the field named by pendingScanTag, then writes that one field
     * back with updateRelated true. Request 6700 and ScanResult events both reach this. When the
     * view is not found, nothing changes and the tag stays pending.
     */
    public final void applyScannedValue(String contents) {
        View view = parametersFrame.findViewWithTag(pendingScanTag);
        if (view != null) {
            AutoCompleteTextView autoCompleteTextView = ((AutoCompleteTextView) view);
            autoCompleteTextView.setText(contents);
            refreshParameters(pendingScanTag, false, false);
            pendingScanTag = "";
        }
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here pairs with the unregister in onDestroy. Because the instance is
        // retained, neither runs on a configuration change, so events keep arriving while the
        // views are rebuilt.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);

        // Restores content saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ParametersFragment:Content")) {
                content = savedInstanceState.getString("ParametersFragment:Content");
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-enables a tree after an unlock. Each ViewGroup, the root included, is itself disabled,
     * and each leaf view is enabled unless its tag is a locked parameter tag. Leaf tags are cast
     * to String, so every leaf must carry a String tag or none. For example, a field tagged
     * "PARAM_|ID|259|0" stays disabled while an untagged button beside it becomes enabled.
     */
    public static void refreshEnabledState(ViewGroup parameters_frame) {
        parameters_frame.setEnabled(false);
        for (int i = 0; i < parameters_frame.getChildCount(); i++) {
            View child = parameters_frame.getChildAt(i);

            if (child instanceof ViewGroup) {
                // Recursive call.
                refreshEnabledState((ViewGroup) child);
            } else {

                String tag = (String) child.getTag();

                if (tag != null && isLockedParam(tag)) {
                    child.setEnabled(false);
                } else {
                    child.setEnabled(true);
                }
            }
        }
    }

    /**
     * Tags that do not start with "PARAM" return false at once; the rest are matched against
     * lockedPrefixes. The tag must be non-null, which refreshEnabledState checks before calling.
     */
    public static boolean isLockedParam(String tag) {
        if (!tag.startsWith("PARAM")) return false;
        for (String prefix : lockedPrefixes) {
            if (tag.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityCreated(final Bundle state) {
        super.onActivityCreated(state);
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException at attach time when the host activity does not implement
        // ActivityCommunicator, rather than failing at the first use of communicator.
        super.onAttach(activity);

        if (!(activity instanceof ActivityCommunicator)) {
            throw new ClassCastException(activity.toString() + " must implemenet activityCommunicator");
        }

        communicator = (ActivityCommunicator) activity;


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {

        layoutInflater = inflater;

        // The frame filled later is looked up through getActivity().findViewById, not through this
        // root. It must therefore already be in the activity's view hierarchy when loadParameters
        // runs.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.parameters_layout, container, false);

        // Keeps this instance, and so its fields, across configuration changes; onCreate and
        // onDestroy are then not repeated.
        setRetainInstance(true);

        return root;
    }

    @Override
    public void onSaveInstanceState(final Bundle out) {
        super.onSaveInstanceState(out);
        out.putString("ParametersFragment:Content", content);

    }

    //region menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a selection, no menu items are added. Base objects 42 and 54 get the menu with
        // the QR action, and region type 3 adds the new-to-service item. loadParameters
        // invalidates the menu after each build, so the scan icon follows the current value of
        // locked.
        if (selectedItem != null) {
            if (selectedItem.getStructureObject().getBaseObject().getId() == 42
                    || selectedItem.getStructureObject().getBaseObject().getId() == 54) {


                if (RegionHelper.getRegionType() == 3) {
                    inflater.inflate(R.menu.mmo_parameters_action_menu_with_qr_and_new_to_service,
                            menu);
                } else {
                    inflater.inflate(R.menu.mmo_parameters_action_menu_with_qr, menu);
                }

            } else {
                inflater.inflate(R.menu.mmo_parameters_action_menu, menu);
            }

            // The scan item is looked up by id and may be missing from the inflated menu, hence
            // the null check.
            MenuItem item = menu.findItem(R.id.scan_parameters);
            if (item != null) {
                if (locked) {
                    item.setIcon(R.drawable.ic_action_qr_code_disabled);
                } else {
                    item.setIcon(R.drawable.ic_action_qr_code);
                }
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.print_new_to_service:
                // Printing needs base object 42 or 54, a non-empty first value of parameter 215 in
                // the model, and a true isNewToService. The parameter 215 and new-to-service
                // checks end in a toast when they fail; any other base object does nothing.
                if (selectedItem != null
                        && (selectedItem.getBaseObjectId() == 42 || selectedItem.getBaseObjectId() == 54)) {

                    StructureParameterBase structureParameterBase =
                            selectedItem.getStructureObject().getStructureParameters()
                                    .getById(215);

                    List<DataValue> values = structureParameterBase.getValues();
                    if (values.size() > 0) {
                        if (values.get(0).getRawValue().length() > 0) {

                            // isNewToService also accepts the single placeholder measurement that
                            // addNewToServiceMeasurement creates, so the label can be printed
                            // again for the same element.
                            if (isNewToService()) {

                                // With the "add_visual_test_new_to_service" preference on, a
                                // placeholder measurement is added, or replaces the earlier one,
                                // before the print event is posted.
                                if (PreferenceManager
                                        .getDefaultSharedPreferences(
                                                PatApplication.getContext())
                                        .getBoolean("add_visual_test_new_to_service", false)) {
                                    addNewToServiceMeasurement(selectedItem);
                                }

                                // The event carries the base object id; the subscriber to
                                // BT_PRINT_QR_LABEL_NEW_TO_SERVICE does the printing.
                                BtEvent btEvent = new BtEvent();
                                btEvent.setBaseObjectId(selectedItem.getBaseObjectId());
                                btEvent.setType(BtEventType.BT_PRINT_QR_LABEL_NEW_TO_SERVICE);
                                EventBus.getDefault().post(btEvent);

                            } else {
                                Toast.makeText(getActivity(), "Cant print \"New to service label\" for appliance with measurements", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().

                                    getString(R.string.starting_without_retest_period), Toast.LENGTH_LONG
                            ).

                                    show();
                        }
                    } else

                    {
                        Toast.makeText(getActivity(), getResources().

                                getString(R.string.starting_without_retest_period), Toast.LENGTH_LONG
                        ).

                                show();
                    }

                }

                return true;
            case R.id.scan_parameters:

                // While locked, the scan is refused with a toast; see the locked field for when
                // that holds.
                if (!locked) {

                    // The "external_QR_hid_scanner" preference selects the external scanner dialog
                    // (request 9999). Otherwise the scanner intent with SAVE_HISTORY off is used
                    // (request 6701).
                    if (PreferenceManager
                            .getDefaultSharedPreferences(
                                    getActivity().getApplicationContext())
                            .getBoolean("external_QR_hid_scanner", false)) {
                        Intent ex_scannerIntent = new Intent(getActivity(),
                                externalBtQRdialog.class);

                        startActivityForResult(ex_scannerIntent,
                                9999);
                    } else {
                        Intent scannerIntent = new Intent(
                                "com.google.zxing.client.melnerix.android.SCAN");
                        scannerIntent.putExtra("SAVE_HISTORY", false);

                        // When no app handles the intent action, startActivityForResult throws
                        // ActivityNotFoundException. It is caught here to tell the user that a
                        // barcode app must be installed.
                        try {
                            startActivityForResult(
                                    scannerIntent, scanRequestCode);
                        } catch (Exception e) {

                            Dialogs.showAlertDialog(getString(
                                    R.string.alert_title),
                                    getResources().
                                            getString(R.string.must_install_barcode), this);
                        }
                    }

                } else if (locked) {
                    Toast.makeText(getActivity(), "This item is locked and already contains appliance data, unlock to scan and apply changes. Not to be used for retest. ", Toast.LENGTH_LONG).show();

                }

                return true;
            case R.id.start_measurement:

                // Starting a measurement follows the same parameter 215 check as printing. Other
                // base objects, and a missing selection, only get the shortcode notice.
                if (selectedItem != null) {

                    if (selectedItem.getBaseObjectId() == 42
                            || selectedItem.getBaseObjectId() == 54

                    ) {
                        StructureParameterBase structureParameterBase = selectedItem.getStructureObject().getStructureParameters().getById(215);
                        List<DataValue> values = structureParameterBase.getValues();
                        if (values.size() > 0) {
                            if (values.get(0).getRawValue().length() > 0) {
                                // This fragment subscribes to the event itself with priority 1. It
                                // therefore writes all registered views back, virtual values
                                // included, before default-priority subscribers handle the start
                                // command.
                                BtEvent btEvent = new BtEvent();
                                btEvent.setType(BtEventType.BT_INSTRUMENT_COMMAND);
                                btEvent.setCommand(BtCommand.BT_START_MEASUREMENT_USING_SHORTCODE_OR_CUSTOM);
                                EventBus.getDefault().post(btEvent);
                            } else {
                                Toast.makeText(getActivity(), getResources().

                                        getString(R.string.starting_without_retest_period), Toast.LENGTH_LONG
                                ).

                                        show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().

                                    getString(R.string.starting_without_retest_period), Toast.LENGTH_LONG
                            ).

                                    show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().

                                getString(R.string.measurement_shortcode_startd_notice), Toast.LENGTH_LONG
                        ).

                                show();
                    }


                } else {
                    Toast.makeText(getActivity(), getResources().

                            getString(R.string.measurement_shortcode_startd_notice), Toast.LENGTH_LONG
                    ).show();
                }


                break;
            case R.id.unlock_parameters:
                // Clearing lockAllowed makes the rebuild below skip the lock decision and call
                // refreshEnabledState. That enables every field except those matching
                // lockedPrefixes.
                lockAllowed = false;
                locked = false;
                ScannerHelper.refreshState(getActivity());

                loadParameters(selectedItem);

                return true;
            default:
                break;
        }

        return false;
    }

    //endregion

    //region event handling


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanResult event) {

        // Only TYPE_INFO results apply. That is the type a field's scan button passes to
        // openChooser, and the code goes to the field named in pendingScanTag.
        if (event.type == ScanResult.TYPE_INFO) {
            applyScannedValue(event.barcode);
        }
    }


    // Before the tree page: on SAVE_PROJECT the fields are written back before its save starts.
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onEvent(final BtEvent event) {
        // A null selection clears the frame instead of rebuilding it.
        if (event.getType() == BtEventType.TREE_ELEMENT_SELECTED) {

            StructureResultHelper selectedItem = (StructureResultHelper) event.getObject();
            this.selectedItem = selectedItem;

            if (selectedItem != null) {
                loadParameters(selectedItem);
            }

            if (this.selectedItem == null) {
                clearParametersView();
            }
        }

        if (event.getType() == BtEventType.CLOSE_PROJECT) {
            clearParametersView();
        }

        // checkVirtualItem true makes readViewValue also add the values of ids 194, 212, 195, 308
        // and 331 as virtual values of their database parameters.
        if (event.getType() == BtEventType.SAVE_PROJECT) {
            refreshParameters(null, true, false);
        }
        if (event.getType() == BtEventType.BT_INSTRUMENT_COMMAND) {
            switch (event.getCommand()) {
                case BT_START_MEASUREMENT_USING_SHORTCODE_OR_CUSTOM:
                    refreshParameters(null, true, false);
                    break;
                default:
                    break;
            }
        }

        // A plain write-back of every registered view, without virtual values.
        if (event.getType() == BtEventType.SAVE_PARAMETERS) {
            refreshParameters(null, false, false);
        }
    }

    /**
     * Leaves the frame empty, viewTags empty and no selection. It needs an attached activity,
     * because the frame is looked up through getActivity().
     */
    public final void clearParametersView() {

        parametersFrame = (LinearLayout) getActivity().findViewById(R.id.parameters_frame);
        if (parametersFrame != null) {
            parametersFrame.removeAllViews();
        }
        if (viewTags != null) {
            viewTags.clear();
        }

        if (debugLogging) {
            Log.d(LogTag.getLogTag(), "Clearing parameters view");
        }

        selectedItem = null;
    }

    //endregion


    //refresh all parameters svalues
    public final void refreshParameters(String tag, boolean checkVirtualItem, boolean addNameToRegenerateView) {

        // Every write-back, whether of one field or all of them, marks the form locked and calls
        // ScannerHelper.refreshState. After any edit or save, the menu scan is therefore refused
        // until the unlock item runs.
        locked = true;
        ScannerHelper.refreshState(getActivity());

        // A single tag is read with updateRelated true, so values derived from it, such as
        // parameter 257 from parameter 215, are recomputed. The element's own locked flag is not
        // consulted on this path.
        if (tag != null) {
            View view = parametersFrame.findViewWithTag(tag);
            if (view != null) {
                if (debugLogging) {
                    Log.d(LogTag.getLogTag(), "Single view found: " + tag);
                }

                readViewValue(view, checkVirtualItem, true, addNameToRegenerateView);
            } else {
                Log.e(LogTag.getLogTag(), "View not found: " + tag);
            }
        } else {
            try {
                // The full pass runs only when there is a frame and a selection whose locked flag
                // is false. Any exception aborts the remaining views and is only printed, so one
                // failing field leaves the later fields unsaved.
                if (parametersFrame != null && selectedItem != null
                        && !selectedItem.locked) {
                    if (viewTags != null && viewTags.size() > 0) {
                        Iterator it = viewTags.values().
                                iterator();

                        while (it.hasNext()) {

                            String viewTag = (String) it.next();
                            View view = parametersFrame.findViewWithTag(viewTag);
                            if (view != null) {
                                readViewValue(view, checkVirtualItem, false, addNameToRegenerateView);
                            } else {
                                Log.e(LogTag.getLogTag(), "View not found: " + viewTag);
                            }

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    // Reads the value shown in the view into the parameter identified by the view tag.
    public final DataValue readViewValue(View view, boolean checkVirtualItem, boolean updateRelated, boolean addNameToRegenerateView) {
        // The id is the third "|"-separated field of the tag: "PARAM_|ID|215|0" splits into
        // "PARAM_", "ID", "215" and "0", giving 215. A view whose tag does not start with "PARAM_"
        // returns an empty value and changes nothing.
        String tag = view.getTag().toString();
        DataValue value = new DataValue("");
        if (tag != null && tag.startsWith("PARAM_")) {
            int id = Integer.parseInt(tag.split("\\|")[2]);
            if (debugLogging) {
                Log.i(LogTag.getLogTag(), (String) view.getTag());
            }

            // For an affiliation spinner, the chosen AffiliationFromFile is stored as the generic
            // value and the returned raw value is only the position. The early return skips the
            // name, expiry and virtual-value steps. Other spinners yield the selected SimpleNode's
            // name.
            if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                int position = spinner.getSelectedItemPosition();
                if (spinner.getAdapter().getItem(position) instanceof AffiliationFromFile) {
                    AffiliationFromFile affiliation = (AffiliationFromFile) spinner.getAdapter().getItem(position);
                    selectedItem.getStructureObject().getStructureParameters().getById(id).setGenericValue(affiliation);
                    value.setRawValue(String.valueOf(position));
                    return value;
                }
                value.setRawValue(((SimpleNode) spinner.getAdapter().getItem(position)).getName());
            } else if (view instanceof AutoCompleteTextView) {
                // This branch is tested before the TextView one because AutoCompleteTextView is a
                // TextView subclass; the later branch only sees plain TextViews.
                EditText input = (AutoCompleteTextView) view;
                value.setRawValue(input.getText().toString());
                // In field 255, any code other than "0" or "000" drops the custom autotest entry
                // tied to this element and resets the autotest name view to "none".
                if (id == 255) {
                    String code = input.getText().toString();
                    if (!code.equals("0") && !code.equals("000") && InterLayerBase.getActiveProject().customAutotestEntries
                            .find(selectedItem.getStructureObject().getStructureAutotest()) != null) {
                        if (InterLayerBase.getActiveProject().customAutotestEntries
                                .remove(selectedItem.getStructureObject().getStructureAutotest())) {
                            if (debugLogging) {
                                Log.d(TAG, "Removed autotest entry");
                            }
                            View autotestView = parametersFrame.findViewWithTag(autotestViewTag);
                            if (autotestView != null) {
                                ((TextView) autotestView).setText("none");
                            }
                        } else if (debugLogging) {
                            Log.d(TAG, "Error removing autotest entry");
                        }
                    }
                }
            } else if (view instanceof TextView) {
                value.setRawValue(((TextView) view).getText().toString());
            }

            // DateTime views show "dd MMM yyyy HH:mm:ss", as built by createDateTimeRow and the
            // picker, while the model keeps "dd.MM.yyyy HH:mm:ss". The text is therefore parsed
            // and reformatted, and text that does not parse, the empty string included, is stored
            // as "". Month names use the default locale for both formatting and parsing. DateTime
            // values return here without the name, expiry or virtual-value steps.
            if (selectedItem.getStructureObject().getStructureParameters().getById(id).getBaseObject()
                    .getParameterValueDataType() == EParameterEnums.ParameterDataValueType.DateTime) {
                DateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                DateFormat storedFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                try {
                    value.setRawValue(storedFormat.format(displayFormat.parse(value.getRawValue())));
                } catch (ParseException ex) {
                    value.setRawValue("");
                }
                selectedItem.getStructureObject().getStructureParameters().getById(id).setValue(value);
                return value;
            }

            // The steps run in order. The value is stored first, then updateObjectName copies it
            // into the element's name if this id names the element, then dependent values are
            // recomputed, and then virtual values are recorded.
            StructureParameter structureParameter = selectedItem.getStructureObject().getStructureParameters().getById(id);
            structureParameter.setValue(value);
            updateObjectName(selectedItem, id, addNameToRegenerateView);
            if (updateRelated) {
                applyExpiryFromRetest(id, value);
            }
            // Runs only on save-type calls and only for the five ids in isVirtualValueId; empty
            // text is not recorded. Each addition is followed by saveManipulatedValues.
            if (checkVirtualItem && isVirtualValueId(id)) {
                String rawValue = value.getRawValue();
                if (rawValue != null && rawValue.length() > 0) {
                    structureParameter.getBaseObject().addVirtualValue(rawValue, true);
                    structureParameter.getBaseObject().saveManipulatedValues();
                }
            }
        }
        return value;
    }

    /**
     * Ids 194, 239 and 237 copy their first stored value into the element's name; any other id
     * leaves the name alone. For id 194 with rememberApplianceId true, which the text field's
     * TextWatcher passes, the value is also committed synchronously to the
     * "last_added_appliance_id" preference.
     */
    public final void updateObjectName(StructureResultHelper item, int baseObjectId, boolean rememberApplianceId) {
        if (baseObjectId == 194) {
            DataValue value = (DataValue) item.getStructureObject().getStructureParameters().getById(baseObjectId).getValues()
                    .get(0);
            item.getStructureObject().setName(value.getRawValue());
            if (rememberApplianceId) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("last_added_appliance_id", value.getRawValue()).commit();
            }
        }
        if (baseObjectId == 239) {
            DataValue value = (DataValue) item.getStructureObject().getStructureParameters().getById(baseObjectId).getValues()
                    .get(0);
            item.getStructureObject().setName(value.getRawValue());
        }
        if (baseObjectId == 237) {
            DataValue value = (DataValue) item.getStructureObject().getStructureParameters().getById(baseObjectId).getValues()
                    .get(0);
            item.getStructureObject().setName(value.getRawValue());
        }
    }


    /**
     * "PARAM_|ID|331|0" gives 331, and "customAutotestTextViewTag" gives 0. A "PARAM_" tag with
     * fewer than three fields, or with a non-numeric third field, throws.
     */
    public static int parseParamId(String viewTag) {
        int id;
        if (viewTag.startsWith("PARAM_")) {
            String[] s1 = viewTag.split("\\|");
            id = Integer.parseInt(s1[2]);
        } else {
            id = 0;
        }

        return id;
    }

    /**
     * A rebuild starts from an empty frame and an empty viewTags, so tags from a previous
     * selection are never refreshed into the new element. Without a frame, only the tags are
     * cleared. After the build, invalidating the options menu lets onCreateOptionsMenu choose the
     * menu for the new selection and lock state.
     */
    public final void loadParameters(StructureResultHelper selectedItem) {

        parametersFrame = (LinearLayout) getActivity().findViewById(R.id.parameters_frame);
        if (parametersFrame == null) {
            if (viewTags != null) {
                viewTags.clear();
            }
            return;
        }
        parametersFrame.removeAllViews();
        if (viewTags != null) {
            viewTags.clear();
        }
        if (selectedItem != null) {
            buildParameterViews(selectedItem.getStructureObject(), parametersFrame, 0);
        }

        parametersFrame.invalidate();
        getActivity().

                supportInvalidateOptionsMenu();
    }

    /**
     * One pass over the element's parameters. For each one it computes the field length and
     * visibility, adds the caption, the value view and any extra controls, and for base objects 42
     * and 54 decides the lock. slot becomes the last field of each tag; loadParameters passes 0.
     */
    public final void buildParameterViews(StructureObject structureObject, LinearLayout parametersFrame, int slot) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String region = prefs.getString("region", RegionHelper.defaultRegion);

        //max input lengths for the parameters of this object
        SparseIntArray lengthsForObject = RegionSparseArrays.getIconSetForObject(structureObject);


        //populate parameter values
        ArrayList<StructureParameter> params = structureObject.getStructureParameters();
        for (StructureParameter structureParameter : params) {

            // SparseIntArray.get returns 0 for a missing key, so 0 means this parameter id has no
            // entry and the length falls back to 25. An entry of 14 would give 14.
            int maskedValue = lengthsForObject.get(structureParameter.getBaseObjectId());
            if (maskedValue == 0) {
                //default max EditText field length
                maxInputLength = 25;
            } else {
                //defined in SparseIntArray
                maxInputLength = maskedValue;
            }

            // Visibility is decided in steps. First the region mask test, then the double-label
            // preference for ids 322 and 324, then the address preference for id 236 inside base
            // object 37. The database's own isVisible must also hold.
            boolean isVisible = RegionHelper.hasMaskedChild(4000, region, structureParameter.getBaseObject().getInRegions());
            if (isVisible) {
                isVisible = isDoubleLabelVisible(isVisible, prefs, structureParameter.getBaseObjectId());
            }
            if (isVisible && structureObject.getBaseObjectId() == 37) {
                isVisible = isAddressVisible(isVisible, prefs, structureParameter.getBaseObjectId());
            }

            DataBaseParameter dataBaseParameter = structureParameter.getBaseObject();
            if (dataBaseParameter.isVisible() && isVisible) {

                // The returned layout is the thin line under the caption, not a container for the
                // value view.
                LinearLayout linearLayout = addCaptionView(parametersFrame, dataBaseParameter);
                String tag = new ParameterKey(slot, dataBaseParameter).buildKey().getKey();
                // When the parameter has a pointer, the pointer's value type and visible values
                // decide the view. Affiliation types get a spinner with affiliation file 0 either
                // way.
                BcParameterBase<DataBaseParameter> parameterPointer = dataBaseParameter.getParameterPointer();
                if (parameterPointer != null) {
                    EParameterEnums.ParameterDataValueType parameterValueDataType = parameterPointer.getParameterValueDataType();
                    if (parameterValueDataType == EParameterEnums.ParameterDataValueType.AffiliationFromFile) {
                        addAffiliationSpinner(parametersFrame, structureParameter, tag, dataBaseParameter.allowCustomValues(), structureParameter.isSet(), 0);
                    } else {
                        addParameterView(tag, structureParameter, parametersFrame, parameterValueDataType, parameterPointer);
                    }
                } else if (dataBaseParameter.getParameterValueDataType() == EParameterEnums.ParameterDataValueType.AffiliationFromFile) {
                    addAffiliationSpinner(parametersFrame, structureParameter, tag, dataBaseParameter.allowCustomValues(), structureParameter.isSet(), 0);
                } else {
                    addParameterView(tag, structureParameter, parametersFrame, null, null);
                }

                // Parameter 215 gets a risk calculator button below its field. The dialog's result
                // (request 123) returns to the field remembered in riskCalcTag.
                if (dataBaseParameter.getId() == 215) {
                    Button b = new Button(getActivity());
                    LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParamsBtn.gravity = Gravity.CENTER;
                    b.setText(getResources().getString(R.string.risk_calc));
                    b.setBackgroundResource(R.drawable.blue_button);
                    b.setLayoutParams(layoutParamsBtn);
                    b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    riskCalcTag = tag;
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            triggerRiskDialog(ParametersFragment.this);
                        }
                    });

                    parametersFrame.addView(b);
                }

                // Parameter 255 gets a row showing the custom autotest name, plus two buttons: one
                // picks an autotest through showDrateRex, the other checks it through
                // showAutotestCheckDialog.
                if (dataBaseParameter.getId() == 255) {

                    LinearLayout container = new LinearLayout(getActivity());
                    container.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setTag("shortest_custom_layout");
                    container.setPadding(5, 2, 5, 2);

                    final LinearLayout blueLine = new LinearLayout(
                            getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    blueLine.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            3));
                    blueLine.setBackgroundResource(R.color.ics_blue);
                    blueLine.setTag("bluelineCustomTest"
                    );

                    container.addView(blueLine);
                    final TextView autotextTextView = new TextView(getActivity());
                    autotextTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(
                                    R.dimen.parameters_values_text_size));

                    autotextTextView.setBackgroundResource(R.drawable.params_edit_text_background);
                    autotextTextView.setHint(getString(R.string.select_custom_autotest_hint));

                    autotextTextView.setLayoutParams(new LinearLayout.
                            LayoutParams(
                            (int) getResources().getDimension(R.dimen.parameters_custom_autotest_textview_width), ViewGroup.LayoutParams.WRAP_CONTENT));

                    autotestViewTag = "customAutotestTextViewTag";
                    autotextTextView.setTag("customAutotestTextViewTag");

                    // The name view shows the entry found by the element's autotest key, or "none"
                    // when no entry is found. With no entry list or no key, it stays empty and
                    // shows its hint.
                    if (InterLayerBase.getActiveProject().customAutotestEntries != null &&
                            structureObject.getStructureAutotest() != null) {
                        AutotestEntries entry = InterLayerBase.getActiveProject()
                                .customAutotestEntries.find(structureObject.getStructureAutotest());

                        if (entry != null) {
                            autotextTextView.setText(entry.name);
                        } else {
                            autotextTextView.setText("none");
                        }
                    }

                    LinearLayout buttonLayout = new LinearLayout(getActivity());
                    buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                    buttonLayout.setTag("shortest_custom_button_layout");
                    buttonLayout.setPadding(5, 2, 5, 2);
                    buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    Button customAutotest = new Button(getActivity());

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    btnParams.weight = 1;

                    customAutotest.setMaxLines(2);
                    customAutotest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    customAutotest.setEllipsize(TextUtils.TruncateAt.END);
                    customAutotest.setText(getResources().getString(R.string.custom_test_button));
                    customAutotest.setBackgroundResource(R.drawable.blue_button);
                    customAutotest.setLayoutParams(btnParams);
                    customTestTag = tag;
                    customAutotest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            triggerDrateRex(ParametersFragment.this);
                        }
                    });

                    Button checkAutotest = new Button(getActivity());

                    LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    btnParams2.weight = 1;

                    checkAutotest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    checkAutotest.setMaxLines(2);
                    checkAutotest.setEllipsize(TextUtils.TruncateAt.END);
                    checkAutotest.setText(getString(R.string.check_autotest_button));
                    checkAutotest.setBackgroundResource(R.drawable.blue_button);
                    checkAutotest.setLayoutParams(btnParams2);
                    checkAutotest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check button does nothing when no entry is found for the
                            // element.
                            if (InterLayerBase.getActiveProject().customAutotestEntries != null &&
                                    structureObject.getStructureAutotest() != null) {
                                AutotestEntries entry = InterLayerBase.getActiveProject()
                                        .customAutotestEntries.find(structureObject.getStructureAutotest());

                                if (entry != null) {
                                    triggerAutotestCheck(ParametersFragment.this, structureObject.getBaseObjectId(), entry.definition, entry.standard);
                                }
                            }
                        }
                    });


                    buttonLayout.addView(customAutotest);
                    buttonLayout.addView(checkAutotest);

                    container.addView(autotextTextView);
                    container.setGravity(Gravity.CENTER_HORIZONTAL);
                    parametersFrame.addView(container);
                    parametersFrame.addView(buttonLayout);

                }

                // For base objects 42 and 54 this runs after each visible parameter, so the pass
                // after the last one covers every view built. Stored measurements disable every
                // view. A non-empty first value of parameter 194 only sets locked and leaves the
                // fields editable. Otherwise the form is unlocked.
                if (structureObject.getBaseObjectId() == 42 || structureObject.getBaseObjectId() == 54) {

                    StructureParameterBase applianceID = structureObject.getStructureParameters().getById(194);

                    if (lockAllowed) {
                        if (structureObject.getStructureMeasurements() != null && !structureObject.getStructureMeasurements().isEmpty()) {
                            disableAllChildren(parametersFrame);
                            locked = true;
                        } else if (applianceID != null && applianceID.getValues().size() > 0
                                && !((DataValue) applianceID.getValues().get(0)).getRawValue().isEmpty()) {
                            locked = true;
                        } else {
                            locked = false;
                        }
                    }

                    // After the unlock item, the lockedPrefixes rules replace the full disable.
                    if (!lockAllowed) {
                        refreshEnabledState(parametersFrame);
                    }

                }

            }
        }

        // Restores locking for the next build, so an unlock lasts for one rebuild.
        lockAllowed = true;
    }

    /**
     * For ids 322 and 324, the "show_double_label_parameters" preference replaces the incoming
     * value, and a missing preference counts as true. Other ids pass the incoming value through.
     */
    public final boolean isDoubleLabelVisible(boolean visible, SharedPreferences prefs, int baseObjectId) {
        if (baseObjectId == 322 || baseObjectId == 324) {
            if (prefs.contains("show_double_label_parameters")) {
                if (prefs.getBoolean("show_double_label_parameters", false)) {
                    visible = true;
                } else {
                    visible = false;
                }
            } else {
                //default value is true
                visible = true;
            }
        }
        return visible;
    }

    /**
     * Applies the same rule to id 236 with the "show_address_in_location" preference;
     * buildParameterViews calls it only inside base object 37.
     */
    public final boolean isAddressVisible(boolean visible, SharedPreferences prefs, int baseObjectId) {
        if (baseObjectId == 236) {
            if (prefs.contains("show_address_in_location")) {
                if (prefs.getBoolean("show_address_in_location", false)) {
                    visible = true;
                } else {
                    visible = false;
                }
            } else {
                //default value is true
                visible = true;
            }
        }
        return visible;
    }

    /**
     * The ids whose values readViewValue records as virtual values when checkVirtualItem is true.
     */
    public static boolean isVirtualValueId(int baseObjectId) {
        int[] ids = new int[]{194, 212, 195, 308, 331};
        for (int id : ids) {
            if (baseObjectId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one value row. With options and no custom values allowed, it is a Spinner. Otherwise
     * it is an AutoCompleteTextView with a character filter, a length limit, suggestions, and
     * clear, dropdown, unit and scan controls. The value view is always the row's first child,
     * which addParameterView relies on to set a numeric input type.
     */
    public View createValueView(String value,
                                List<SimpleNode> simpleNodes, final String tag,
                                boolean allowCustomValues, boolean isSet, SimpleNode defValue,
                                boolean hasUnit, UnitAndPrefix unitAndPrefix) {

        // A copy, so the blank entry added below does not reach the caller's list.
        final ArrayList<SimpleNode> options = new ArrayList<>(simpleNodes);
        final String val = resolveDisplayValue(value, defValue, isSet);

        LinearLayout container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setTag("AutocompleteTextView_spinner_combo");
        container.setPadding(5, 2, 5, 2);

        if (!options.isEmpty() && !allowCustomValues) {

            Spinner spinner = new Spinner(getActivity());
            spinner.setBackgroundResource(R.drawable.btn_dropdown);

            // The blank first entry is the fallback selection when the shown value matches no
            // option.
            options.add(0, new SimpleNode(0, ""));

            spinner.setAdapter(new SimpleNodeAdapter(getActivity(),
                    R.layout.autosuggestion_list_item, options));

            spinner.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            spinner.setTag(tag);
            registerViewTag(tag);

            // Matches the trimmed display value against option names, ignoring case, so "Abc"
            // selects an option named "ABC". With no match, index stays -1 and the blank entry at
            // 0 is selected.
            int index = -1;
            int iter = 0;
            for (SimpleNode item : options) {
                if (item.getName().equalsIgnoreCase(val.trim())) {
                    index = iter;
                    break;
                }

                iter++;
                if (iter > options.size()) {
                    index = 0;
                    break;
                }
            }

            if (index >= 0) {
                spinner.setSelection(index);
            } else {
                spinner.setSelection(0);
            }

            container.addView(spinner);
        } else {

            final AutoCompleteTextView input = (AutoCompleteTextView) layoutInflater
                    .inflate(R.layout.parameters_autocomplete_text_view,
                            null);

            input.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(
                            R.dimen.parameters_values_text_size));

            input.setSingleLine(true);

            input.setTag(tag);

            // Each typed or pasted character is checked against SigmaProtocol for base object 54
            // and against ChecksumProtocol otherwise. When all pass, returning null keeps the
            // input unchanged. Otherwise only the allowed characters are inserted and a toast is
            // shown for each rejected one. The LengthFilter then caps the text at maxInputLength
            // as it stood when the row was built.
            input.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {
                    boolean keepOriginal = true;
                    StringBuilder sb = new StringBuilder(end - start);
                    for (int i = start; i < end; i++) {

                        char c = source.charAt(i);

                        if (selectedItem.getBaseObjectId() == 54) {

                            if (SigmaProtocol.isAllowedChar(c)) {
                                sb.append(c);
                            } else {
                                keepOriginal = false;
                                Toast.makeText(getActivity(), "Character not allowed", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            if (ChecksumProtocol.isAllowedChar(c)) {
                                sb.append(c);
                            } else {
                                keepOriginal = false;
                                Toast.makeText(getActivity(), "Character not allowed", Toast.LENGTH_SHORT).show();
                            }


                        }
                    }
                    if (keepOriginal)
                        return null;
                    else {
                        // A Spanned source gets its spans copied onto the filtered text, so
                        // styling from the input is kept.
                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(sb);
                            TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                            return sp;
                        } else {
                            return sb;
                        }
                    }
                }
            }, new InputFilter.LengthFilter(maxInputLength)});


            registerViewTag(tag);

            // The clear button's negative left margin of 25dp draws it over the end of the text
            // field.
            final ImageButton fsButton = new ImageButton(getActivity());
            fsButton.setBackgroundResource(R.drawable.ic_content_clear);
            LinearLayout.LayoutParams clearLayout = new LinearLayout.LayoutParams(
                    dpToPx(20), dpToPx(20));

            clearLayout.leftMargin = dpToPx(-25);
            clearLayout.gravity = Gravity.CENTER;
            fsButton.setLayoutParams(clearLayout);
            fsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AutoCompleteTextView ac = (AutoCompleteTextView) parametersFrame.findViewWithTag(input.getTag() +
                            "");
                    ac.setText("");
                }

            });

            //read-only and without clear button when custom values are not allowed
            if (!allowCustomValues) {
                // A field that does not allow custom values is read-only and loses its clear
                // button.
                input.setEnabled(false);
                fsButton.setVisibility(View.GONE);
            }

            // With a unit, only the first space-separated token is shown, because the unit has its
            // own label: "230 V" shows "230".
            if (!hasUnit) {
                //show all value
                input.setText(val);
            } else {
                //strip unit and show just numeric value
                String[] split = val.trim().split(" ");
                input.setText(split[0]);
            }

            input.setTextColor(getResources().getColor(R.color.parameters_values_text_color));

            // Suggestions appear from the first typed character.
            input.setThreshold(1);

            input.setAdapter(new SimpleNodeAdapter(getActivity(),
                    R.layout.autosuggestion_list_item, options));

            input.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                        long id) {
                    input.setText(options.get(pos).getName());
                }
            });
            LinearLayout.LayoutParams autoCompleteLayoutParams;
            // The field takes weight 3 beside a unit label of weight 2, or weight 4 when there is
            // no unit.
            if (hasUnit) {
                autoCompleteLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        3.0f);
            } else {
                autoCompleteLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        4.0f);
            }

            autoCompleteLayoutParams.gravity = Gravity.CENTER;


            input.setLayoutParams(autoCompleteLayoutParams);

            container.addView(input);

            // Every text change, whether typed or set by code, writes this field back with
            // updateRelated and the name flag on. It then marks the project changed and asks the
            // communicator to save.
            input.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    refreshParam(ParametersFragment.this,tag,false,true);

                    if (getCommunicator(ParametersFragment.this) != null) {
                        InterLayerBase.getActiveProject().set_projectHasChanged(true);
                        getCommunicator(ParametersFragment.this).saveChanges();
                        if (isDebugLogging(ParametersFragment.this)) {
                            Log.d(LogTag.getLogTag(),
                                    "Setting save flag for tag:"
                                            + tag);
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

            });
            // Locked fields get neither a clear button here nor a scan button below.
            if (!isLockedParam(tag)) {
                container.addView(fsButton);
            }
            // The dropdown button and its label are added only when there are suggestions.
            if (options.size() > 0) {

                final ImageButton dropdownSelectionButton = new ImageButton(getActivity());
                LinearLayout.LayoutParams imageButtonLayoutParams2 = new LinearLayout.LayoutParams(
                        getResources()
                                .getDimensionPixelSize(R.dimen.parameter_dropdown_button_width),
                        ViewGroup.LayoutParams.MATCH_PARENT);

                imageButtonLayoutParams2.leftMargin = 2;
                imageButtonLayoutParams2.gravity = Gravity.CENTER;
                dropdownSelectionButton.setTag("dropdownSelectionButton");
                dropdownSelectionButton.setBackgroundResource(R.drawable.edit_text_drp_button);
                dropdownSelectionButton.setLayoutParams(imageButtonLayoutParams2);

                dropdownSelectionButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AutoCompleteTextView ac = (AutoCompleteTextView) parametersFrame.findViewWithTag(input
                                        .getTag() + "");
                                ac.showDropDown();
                            }

                        });

                container.addView(dropdownSelectionButton,
                        imageButtonLayoutParams2);
                container.addView(buttonWord(R.string.labels_select));

            }

            // The scan button first records its field in pendingScanTag. With the Bluetooth
            // scanner on, it opens the chooser and the code arrives as a ScanResult event;
            // otherwise the scanner intent returns with request 6700.
            final ImageButton scanImageButton = new ImageButton(getActivity());
            scanImageButton.setTag("barcodeScanButton");
            LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            scanImageButton.setBackgroundResource(R.drawable.blue_button);
            scanImageButton.setImageResource(R.drawable.barcode_icon);
            imageButtonLayoutParams.leftMargin = 10;
            imageButtonLayoutParams.gravity = Gravity.CENTER;
            scanImageButton.setLayoutParams(imageButtonLayoutParams);

            scanImageButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(
                                    "com.google.zxing.client.melnerix.android.SCAN");
                            intent.putExtra("SAVE_HISTORY",
                                    false);

                            pendingScanTag = input.getTag().toString();

                            if (isBtScannerEnabled(ParametersFragment.this)) {

                                getCommunicator(ParametersFragment.this).
                                        openChooser(getString(R.string.connecting), getString(R.string.connect_bt_title), true, ScanResult.TYPE_INFO);
                                return;
                            }
                            startActivityForResult(
                                    intent, 6700);

                        }

                    });

            // The unit label shows the coded unit and prefix, or "?" when there is no unit data.
            if (hasUnit) {
                final TextView unitTextView = new TextView(getActivity());

                if (unitAndPrefix != null) {
                    unitTextView.setText(unitAndPrefix.getCodedUnitPrefixStr());
                } else {
                    unitTextView.setText("?");
                }

                LinearLayout.LayoutParams unitTextViewParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        2.0f);

                unitTextViewParams.gravity = Gravity.CENTER;
                unitTextViewParams.leftMargin = 10;

                unitTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.parameters_values_text_size));
                unitTextView.setTypeface(Typeface.DEFAULT_BOLD);


                unitTextView.setLayoutParams(unitTextViewParams);

                container.addView(unitTextView);
            }


            if (!isLockedParam(tag)) {
                container.addView(scanImageButton);
                container.addView(buttonWord(R.string.scan));
            }
        }

        return container;
    }

    /**
     * Static pass-throughs used by the anonymous listeners, which call them with
     * ParametersFragment.this.
     */
    public static void triggerAutotestSelection(ParametersFragment parametersFragment, int instrument, boolean customAutotest) {
        parametersFragment.showAutotestSelection(instrument, customAutotest);
    }

    public static void refreshParam(ParametersFragment parameters_fragment, String tag, boolean b, boolean addNameToRegenerateView) {
        parameters_fragment.refreshParameters(tag, b, addNameToRegenerateView);
    }

    public static ActivityCommunicator getCommunicator(ParametersFragment parameters_fragment) {
        return parameters_fragment.communicator;
    }

    public static boolean isDebugLogging(ParametersFragment parameters_fragment) {
        return parameters_fragment.debugLogging;
    }

    public static boolean isBtScannerEnabled(ParametersFragment parameters_fragment) {
        return parameters_fragment.btScannerEnabled;
    }

    public static void triggerAutotestCheck(ParametersFragment parametersFragment, int baseId, String entry, String autotestMode) {
        parametersFragment.showAutotestCheckDialog(baseId, entry, autotestMode);
    }

    /** The word beside a field button, whose placeholder art shows none. */
    private TextView buttonWord(int word) {
        TextView label = new TextView(getActivity());
        label.setText(word);
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(dpToPx(4), 0, dpToPx(4), 0);
        return label;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 20dp gives 30.5
     * and so 30 px. The -25dp margin gives -37.0 and so -37, since the cast truncates toward zero.
     */
    public int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    public static void triggerRiskDialog(ParametersFragment parametersFragment) {
        parametersFragment.showRiskDialog();
    }

    public static void triggerDrateRex(ParametersFragment parametersFragment) {
        parametersFragment.showDrateRex();
    }

    /**
     * Disables the root and every view below it, groups included; used when the element already
     * has measurements.
     */
    public static void disableAllChildren(ViewGroup root) {
        root.setEnabled(false);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);

            if (child instanceof ViewGroup) {
                // Recursive call.
                disableAllChildren((ViewGroup) child);
            } else {
                child.setEnabled(false);
            }
        }
    }

    // Builds the view tag of a parameter: "PARAM_|ID|<parameter id>|<slot>".
    public static class ParameterKey {
        public String key;
        public int slot;
        public DataBaseParameter parameter;

        public ParameterKey(int slot, DataBaseParameter parameter) {
            this.slot = slot;
            this.parameter = parameter;
        }

        /**
         * Returns null until buildKey has run.
         */
        public String getKey() {
            return key;
        }

        /**
         * Parameter id 215 in slot 0 gives "PARAM_|ID|215|0". Returning this lets construction,
         * building and reading chain in one expression.
         */
        public ParameterKey buildKey() {

            this.key = "PARAM_|ID|" + parameter.getId() + "|" + slot;

            return this;
        }
    }

    //region utility helpers
    public final void registerViewTag(String tag) {

        // Registers a tag for full refreshes and QR fills. Views that are never registered, such
        // as the boolean row label, are never read back.
        if (viewTags == null) {
            viewTags = new Hashtable<>();
        }
        viewTags.put(tag, tag);

    }

    /**
     * Parses the model's "dd.MM.yyyy HH:mm:ss" form, and the value must not be null. Empty text
     * returns null silently; text that does not parse shows an error dialog and returns null.
     * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls into
     * the next year instead of failing.
     */
    public final Date parseDate(String value) {


        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        Date date;

        if (value.length() == 0) {
            return null;
        }

        try {
            date = formatter.parse(value);

        } catch (ParseException ex) {
            formatter.getCalendar();
            Dialogs.showError2(getString(R.string.error_parsing_date_fields) + "\n" + ex.getMessage(), getActivity());
            ex.printStackTrace();
            date = null;
        }

        return date;
    }

    /**
     * Builds an affiliation spinner: a placeholder item at index 0, then the file's affiliations,
     * then the stored affiliation if it is not among them. The stored item's position becomes the
     * selection; with no stored value, the placeholder is selected. Each later selection writes
     * the field back through readViewValue, which stores the chosen AffiliationFromFile.
     */
    public final void addAffiliationSpinner(LinearLayout root, StructureParameter structureParameter, final String tag, boolean allow, boolean isSet, int affiliationfileId) {


        Spinner affiliation_spinner = (Spinner) layoutInflater.inflate(
                R.layout.affiliation_spinner, null);

        AffiliationFromFile defaultItem = buildAffiliationFile(affiliationfileId);

        AffiliationsFromFile affiliationsFromFile = InterLayerBase.getInterLayer()
                .getAffiliationsFromFile("1", affiliationfileId);

        affiliationsFromFile.add(0, defaultItem);

        List<Object> value = structureParameter.getGenericValues();
        int selectedIndex = 0;
        if (value != null && value.size() > 0) {
            AffiliationFromFile storedValueAffiliationFromFile = (AffiliationFromFile) value.get(0);

            boolean needToAddFile = true;
            for (AffiliationFromFile affiliationFromFile : affiliationsFromFile) {
                if (affiliationFromFile.equals(storedValueAffiliationFromFile)) {
                    needToAddFile = false;
                    break;
                }

            }

            if (needToAddFile) {
                affiliationsFromFile.add(storedValueAffiliationFromFile);
            }


            for (AffiliationFromFile affiliationFromFile : affiliationsFromFile) {
                if (affiliationFromFile.equals(storedValueAffiliationFromFile)) {
                    break;
                }
                selectedIndex++;
                if (selectedIndex > affiliationsFromFile.size()) {
                    selectedIndex = 0;
                    break;
                }

            }
        }

        affiliation_spinner.setTag(tag);
        registerViewTag(tag);

        affiliation_spinner.setAdapter(new AffiliationAdapter(getActivity(),
                R.layout.affiliation_spinner_item, affiliationsFromFile));

        root.addView(affiliation_spinner);

        // The selection is set without animation and before the listener is attached.
        affiliation_spinner.setSelection(selectedIndex, false);

        affiliation_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v,
                                       int arg2, long arg3) {

                refreshParam(ParametersFragment.this, tag, false, false);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
    //endregion

    public final void showAutotestCheckDialog(int baseObjectId, String shortCode, String standard) {

        // Base object 54 opens the check dialog with instrument 22, with the third flag true when
        // the short code has 35 characters or the standard is "SIGMA_WELDING". standard is read
        // only when the length test fails. Every other base object uses 86 with the flag false and
        // the extra value 1.227.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        DrateRexFragment drateRexDialog;

        if (baseObjectId == 54) {
            if (shortCode.length() == 35 || standard.equals("SIGMA_WELDING")) {
                drateRexDialog = DrateRexFragment.newInstance(shortCode, 22, true, true, 0.0);
            } else {
                drateRexDialog = DrateRexFragment.newInstance(shortCode, 22, false, true, 0.0);
            }

        } else {
            drateRexDialog = DrateRexFragment.newInstance(shortCode, 86, false, true, 1.227);
        }

        drateRexDialog.show(fm, "autotest_check_dialog");
    }


    /**
     * Base object 42 opens the selector for instrument 86 directly. Base object 54 first shows a
     * list: its first item passes customAutotest false and its second passes true. Other base
     * objects get nothing.
     */
    public final void showDrateRex() {

        if (selectedItem.getBaseObjectId() == 42) {
            showAutotestSelection(86, false);
        }

        if (selectedItem.getBaseObjectId() == 54) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.autotest_editor);
            builder.setItems(R.array.autotest_sigma_selection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            triggerAutotestSelection(ParametersFragment.this, 22, false);
                            break;
                        case 1:
                            triggerAutotestSelection(ParametersFragment.this, 22, true);
                            break;
                    }

                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();


        }

    }

    /**
     * The target fragment and request code 456 route the picked AutotestEntries back to
     * onActivityResult.
     */
    private void showAutotestSelection(int instrument, boolean customAutotest) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AutotestSelectionDialog drateRexDialog = AutotestSelectionDialog.newInstance(instrument, customAutotest, true);
        drateRexDialog.setTargetFragment(ParametersFragment.this, 456);
        drateRexDialog.show(fm, "autotest_selection_dialog");
    }

    /**
     * Writes the value into every shown view of parameter 257. Where that field has a TextWatcher,
     * the new text is written back to the model again.
     */
    public final void updateExpiryViews(String newValue) {

        Iterator it = viewTags.values().iterator();

        while (it.hasNext()) {

            String viewTag = (String) it.next();
            View view = parametersFrame.findViewWithTag(viewTag);

            if (view != null) {

                int id = parseParamId(viewTag);
                switch (id) {
                    case 257:

                        AutoCompleteTextView autoCompleteTextView = ((AutoCompleteTextView) view);
                        autoCompleteTextView.setText(newValue);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    public final void showRiskDialog() {
        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        RiskFragment riskDialog = RiskFragment.newInstance();
        riskDialog.setTargetFragment(ParametersFragment.this, 123);
        riskDialog.show(fm, "risk_dialog");
    }

    /**
     * The fallback used when parameter 261 does not hold exactly one value. The current time is
     * formatted and reparsed, so seconds are the finest unit, then the months in value are added
     * and the result becomes parameter 257. Text that is not an integer leaves 257 unchanged.
     * Unlike the other path in applyExpiryFromRetest, this does not touch the view.
     */
    public static void updateExpiryDate(DataValue value, StructureResultHelper selectedItem) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        String nowDate = new DateTime().toString(fmt);
        DateTime plannedTestDate = null;

        try {
            plannedTestDate = fmt.parseDateTime(nowDate);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().log("Wrong date setting now time, trying to parse:" + nowDate + "Exception>" + e.getMessage());
        }

        try {
            int retestIntervalMonths = Integer.parseInt(value.getRawValue());
            if (plannedTestDate != null) {
                plannedTestDate = plannedTestDate.plusMonths(retestIntervalMonths);

                DataValue retestDate = new DataValue();
                retestDate.setRawValue(plannedTestDate.toString(fmt));
                selectedItem.getStructureObject().getStructureParameters().getById(257).setValue(retestDate);
            }
        } catch (NumberFormatException ex) {
        }

    }

    /**
     * Only parameter 215 triggers anything. When parameter 261 holds exactly one non-empty value,
     * it is parsed as "dd.MM.yyyy HH:mm:ss", the months from value are added, and the result goes
     * to 257 in the model and on screen. For example, 24 moves that time two years on, and Joda's
     * plusMonths clamps the day to the end of a shorter month. An empty value does nothing, a time
     * that fails to parse is logged and changes nothing, and any other count or a null list goes
     * to updateExpiryDate.
     */
    public final void applyExpiryFromRetest(int baseObjectId, DataValue value) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        if (baseObjectId == 215) {

            if (selectedItem.getStructureObject().getStructureParameters().getById(261).
                    getValues() != null
                    && selectedItem.getStructureObject().getStructureParameters().getById(261).
                    getValues().size() == 1) {

                DataValue retestTimeDataValue = (DataValue) selectedItem.getStructureObject().getStructureParameters().getById(261).
                        getValues().get(0);

                String rawValue = retestTimeDataValue.getRawValue();
                if (rawValue.length() > 0) {
                    DateTime plannedTestDate = null;

                    try {
                        plannedTestDate = fmt.parseDateTime(rawValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.getInstance().log("Wrong date parsing, trying to parse:" + retestTimeDataValue.getRawValue() + "Exception>" + e.getMessage());
                    }

                    try {
                        int retestIntervalMonths = Integer.parseInt(value.getRawValue());
                        if (plannedTestDate != null) {
                            plannedTestDate = plannedTestDate.plusMonths(retestIntervalMonths);

                            DataValue retestDate = new DataValue();
                            retestDate.setRawValue(plannedTestDate.toString(fmt));
                            selectedItem.getStructureObject().getStructureParameters().getById(257).setValue(retestDate);
                            updateExpiryViews(retestDate.getRawValue());

                        }
                    } catch (NumberFormatException ex) {
                    }


                }
            } else {
                updateExpiryDate(value, selectedItem);
            }


        }
    }

    /**
     * Adds a placeholder measurement: a new object with base id 66 and a guid of "M" plus a random
     * part, holding one result of base id 239 with value "0" and status Ok. Measurement parameter
     * 1 is set to the current time, and an instrument "newtoservice" is registered with the
     * project. isNewToService accepts exactly this shape, so a repeated print replaces the earlier
     * placeholder (list size 1) rather than adding another.
     */
    public final void addNewToServiceMeasurement(StructureResultHelper item) {
        StructureMeasurementObject structureMeasurementObject = new StructureMeasurementObject("M" + IdGenerator.randomId(24), 66);

        StructureMeasurementResult measurementResult = new StructureMeasurementResult(239);
        structureMeasurementObject.setOldRawString("F;12;0;0;!3399");

        measurementResult.addValue("0");
        measurementResult.setStatus(StatusEnum.Ok);

        DateTime currentDate = DateTime.now();
        DateTimeFormatter fmt = DateTimeFormat
                .forPattern("dd.MM.yyyy HH:mm:ss");

        String enteredDate = currentDate.toString(fmt);

        DataValue newDataValue = new DataValue(enteredDate);

        structureMeasurementObject.getMeasurementParameters()
                .getById(1).setValue(newDataValue);

        structureMeasurementObject.addResult(measurementResult);

        structureMeasurementObject.setStatus(StatusEnum.Ok);

        StructureInstrument structureInstrument = new StructureInstrument("newtoservice", "newtoservice");

        structureMeasurementObject.setStructureInstrument(structureInstrument);

        InterLayerBase.getActiveProject().addInstrument(structureInstrument);

        if (item.getStructureMeasurements().size() == 1) {
            item.getStructureMeasurements().set(0, structureMeasurementObject);
        } else {
            item.getStructureMeasurements().add(structureMeasurementObject);
        }

        //mark the project as changed
        InterLayerBase.getActiveProject().set_projectHasChanged(true);
        communicator.saveChanges();

    }

    /**
     * True when the element has no measurements, or has one measurement of base id 66 whose guid
     * starts with "M", the shape addNewToServiceMeasurement creates. A null list or any other case
     * gives false.
     */
    public final boolean isNewToService() {

        if (selectedItem.getStructureMeasurements() != null && selectedItem.getStructureMeasurements().size() == 0) {
            return true;
        }

        if (selectedItem.getStructureMeasurements() != null && selectedItem.getStructureMeasurements().size() == 1) {

            if (selectedItem.getStructureMeasurements().get(0).getBaseObjectId() == 66 &&
                    selectedItem.getStructureMeasurements().get(0).getGuid().startsWith("M")) {
                return true;
            } else {
                return false;
            }

        }

        return false;
    }

    /**
     * Builds the placeholder shown first in affiliation spinners. It has database id "-1" and one
     * "-" value for each value of the database parameter with this id, indexed from 0, so three
     * values give "-" at 0, 1 and 2.
     */
    public final AffiliationFromFile buildAffiliationFile(int affiliationId) {

        AffiliationFromFile affiliationFromFile = new AffiliationFromFile("1", affiliationId);
        affiliationFromFile.setDataBaseId("-1");


        ArrayList<SimpleNode> nodes = InterLayerBase.getInterLayer()
                .getDataBaseParametersForPAT().getById(affiliationId).getValues();

        int counter = 0;
        for (SimpleNode simpleNode : nodes) {
            affiliationFromFile.addValue(new AffiliationFromFileValue(counter, "-"));
            counter++;
        }


        return affiliationFromFile;
    }

    /**
     * Chooses the value view by type. The options come from the pointer when there is one, and the
     * type from the argument when one is given. The shown text is the first stored value, or ""
     * when none is stored.
     */
    public final void addParameterView(String tag, StructureParameter structureParameter, LinearLayout root, EParameterEnums.ParameterDataValueType parameterDataValueType, BcParameterBase<DataBaseParameter> pointer) {

        DataBaseParameter dataBaseParameter = structureParameter.getBaseObject();
        List values;
        EParameterEnums.ParameterDataValueType parameterDataValueType1;
        boolean allowCustomValues;
        SimpleNode defaultValue;
        boolean isSet;

        if (pointer == null) {
            values = dataBaseParameter.getVisibleValues();
        } else {
            values = pointer.getVisibleValues();
        }

        if (parameterDataValueType == null) {
            parameterDataValueType1 = dataBaseParameter.getParameterValueDataType();
        } else {
            parameterDataValueType1 = parameterDataValueType;
        }

        allowCustomValues = dataBaseParameter.allowCustomValues();
        defaultValue = dataBaseParameter.getDefaultValue();
        isSet = structureParameter.isSet();

        UnitAndPrefix unitAndPrefix = structureParameter.getBaseObject().getUnitAndPrefix();


        String rawValue = structureParameter.getValues().size() > 0 ? ((DataValue) structureParameter.getValues().get(0)).getRawValue() : "";
        switch (parameterDataValueType1) {
            case UnknownType:
                root.addView(createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, false, unitAndPrefix));
                break;
            case Text:
                root.addView(createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, false, unitAndPrefix));
                break;
            // Date and Time fields have no TextWatcher, so their edits reach the model only on a
            // full refresh, such as onPause or a save event.
            case Date:


                AutoCompleteTextView timeValueTextView = new AutoCompleteTextView(getActivity());

                timeValueTextView.setTag(tag);
                registerViewTag(tag);

                timeValueTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.parameters_values_text_size));
                timeValueTextView
                        .setInputType(InputType.TYPE_CLASS_DATETIME
                                | InputType.TYPE_DATETIME_VARIATION_DATE);
                timeValueTextView.setTypeface(Typeface.DEFAULT_BOLD);

                timeValueTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                timeValueTextView.setBackgroundResource(R.drawable.params_edit_text_background);
                String setValue = resolveDisplayValue(rawValue, defaultValue, isSet);
                timeValueTextView.setText(setValue);

                root.addView(timeValueTextView);
                break;
            case Time:

                AutoCompleteTextView timeValueTimeTextView = new AutoCompleteTextView(getActivity());

                timeValueTimeTextView.setTag(tag);
                registerViewTag(tag);

                timeValueTimeTextView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.parameters_values_text_size));
                timeValueTimeTextView
                        .setInputType(InputType.TYPE_CLASS_DATETIME
                                | InputType.TYPE_DATETIME_VARIATION_TIME);
                timeValueTimeTextView.setTypeface(Typeface.DEFAULT_BOLD);

                timeValueTimeTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                timeValueTimeTextView.setBackgroundResource(R.drawable.params_edit_text_background);
                String setValueForTimeTextView = resolveDisplayValue(rawValue, defaultValue, isSet);
                timeValueTimeTextView.setText(setValueForTimeTextView);

                root.addView(timeValueTimeTextView);
                break;
            // createDateTimeRow's processButton is passed true here, so the calendar button is
            // enabled whenever custom values are allowed.
            case DateTime:

                LinearLayout dateTimeLayout = createDateTimeRow(rawValue, tag, defaultValue, isSet, allowCustomValues, true);
                root.addView(dateTimeLayout);


                break;
            // The boolean row is display-only and its tag is never registered, so full refreshes
            // do not read it.
            case Boolean:
                LinearLayout booleanLayout = createBooleanRow(rawValue, tag, defaultValue, isSet, allowCustomValues);
                root.addView(booleanLayout);
                break;
            case Integer:
                View integerIntent = createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, false, unitAndPrefix);

                // Child 0 of the row is either the Spinner or the AutoCompleteTextView; only the
                // AutoCompleteTextView gets numeric input.
                LinearLayout isLinearLayout = (LinearLayout) integerIntent;
                if (isLinearLayout.getChildAt(0) instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) isLinearLayout.getChildAt(0)).setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                root.addView(integerIntent);
                break;
            case Double:
                root.addView(createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, false,unitAndPrefix));
                break;
            case IntegerWithUnit:
                View view = createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, true, unitAndPrefix);

                LinearLayout linearLayout = (LinearLayout) view;
                if (linearLayout.getChildAt(0) instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) linearLayout.getChildAt(0)).setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                root.addView(view);
                break;
            case ValueUnit:
                View valueUnit = createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, true, unitAndPrefix);

                LinearLayout linearLayout2 = (LinearLayout) valueUnit;
                if (linearLayout2.getChildAt(0) instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) linearLayout2.getChildAt(0)).setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                root.addView(valueUnit);
                break;
            // Sorting the raw list requires its elements to be Comparable.
            case DataFromFile:
                Collections.sort(values);
                root.addView(createValueView(rawValue, values, tag,
                        allowCustomValues, isSet, defaultValue, false, unitAndPrefix));
                break;
            case SelectionFromFile:
                // Unlike createValueView, this spinner has no blank entry and no preselection, so
                // it starts on the first option. Its registered tag makes refreshes store the
                // selected name.
                Spinner spinner = new Spinner(getActivity());
                spinner.setTag(tag);
                registerViewTag(tag);
                spinner.setAdapter(new SimpleNodeAdapter(getActivity(),
                        R.layout.autosuggestion_list_item, (ArrayList) values));

                spinner.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                root.addView(spinner);
                break;
            default:
                break;
        }
    }

    /**
     * The text field is disabled and changes only through the date picker, and each change is
     * written back by its TextWatcher. The stored value is shown in the display pattern "dd MMM
     * yyyy HH:mm:ss", which readViewValue converts back.
     */
    public final LinearLayout createDateTimeRow(String rawValue, final String tag, SimpleNode defaultValue, boolean isSet, boolean allowCustomValues, boolean processButton) {
        LinearLayout dateTimeLayout = new LinearLayout(getActivity());
        dateTimeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dateTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateTimeLayout.setTag("DateTime_linearLayout");

        final AutoCompleteTextView timeValueTextView = new AutoCompleteTextView(getActivity());

        timeValueTextView.setTag(tag);
        registerViewTag(tag);

        timeValueTextView.setEnabled(false);

        timeValueTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(
                        R.dimen.parameters_values_text_size));

        timeValueTextView
                .setInputType(InputType.TYPE_CLASS_DATETIME);
        timeValueTextView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams linLayParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                4.0f);
        linLayParams.gravity = Gravity.CENTER;

        timeValueTextView.setLayoutParams(linLayParams);

        timeValueTextView.setBackgroundResource(R.drawable.params_edit_text_background);

        // A stored value that does not parse raises the error dialog from parseDate and leaves the
        // field empty.
        Date date = parseDate(rawValue);
        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            timeValueTextView.setText(simpleDateFormat.format(date));
        } else {
            timeValueTextView.setText("");
        }


        timeValueTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                refreshParam(ParametersFragment.this, tag, false, false);


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        dateTimeLayout.addView(timeValueTextView);

        if (allowCustomValues) {
            ImageButton calendarButton = new ImageButton(getActivity());
            LinearLayout.LayoutParams calButtonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            calendarButton.setBackgroundResource(R.drawable.blue_button);
            calendarButton.setImageResource(R.drawable.calendar_icon);

            calButtonParams.gravity = Gravity.CENTER;
            calButtonParams.leftMargin = 0;

            calendarButton.setLayoutParams(calButtonParams);
            calendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = ParametersFragment.this.getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // Any open dialog tagged "datetime_dialog" is removed in the same transaction,
                    // so repeated taps show one picker. The back-stack entry lets Back close it.
                    Fragment prev = ParametersFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("datetime_dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // The picker starts from the displayed text.
                    DateTimePickerDialog datePicker = DateTimePickerDialog.newInstance(String.valueOf(timeValueTextView.getText()));
                    datePicker.setListener(new DateTimePickerDialog.DateTimeSelectedListener() {
                        @Override
                        public void onDateSelected(Calendar calendar) {

                            // Formatting in the display pattern keeps the text parseable by
                            // readViewValue.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                            Date date = calendar.getTime();

                            String newDate = simpleDateFormat.format(date);
                            timeValueTextView.setText(newDate);
                        }
                    });
                    ft.add(datePicker, "datetime_dialog");

                    ft.commit();

                }
            });

            if (!processButton) {
                calendarButton.setEnabled(false);
            }

            dateTimeLayout.addView(calendarButton);
            dateTimeLayout.addView(buttonWord(R.string.report_date));

        }
        return dateTimeLayout;

    }

    /**
     * A set parameter shows its stored text, even when that is empty. An unset one shows the
     * default's name, or "" when there is no default.
     */
    public final String resolveDisplayValue(String rawValue, SimpleNode defaultValue, boolean isSet) {
        String val = "";

        if (isSet) {
            val = rawValue;
        } else if (defaultValue != null
                && !isSet) {
            val = defaultValue.getName();
        }
        return val;
    }

    /**
     * A read-only row. The label has a tag but no text and is never registered. The checkbox is
     * checked only for the exact text "true", so "TRUE" or "1" show unchecked.
     */
    public final LinearLayout createBooleanRow(String rawValue, final String tag, SimpleNode defaultValue, boolean isSet, boolean allowCustom) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setTag("Boolean_linearLayout");

        TextView booleanTextView = new TextView(getActivity());
        booleanTextView.setTag(tag);
        booleanTextView.setEnabled(false);

        booleanTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(
                        R.dimen.parameters_values_text_size));

        booleanTextView.setGravity(Gravity.LEFT);

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setEnabled(false);
        checkBox.setChecked(false);
        if (rawValue.equals("true")) {
            checkBox.setChecked(true);

        }
        checkBox.setGravity(Gravity.RIGHT);


        linearLayout.addView(booleanTextView);
        linearLayout.addView(checkBox);

        return linearLayout;
    }

    /**
     * Adds the caption in uppercase, red for naming parameters and blue otherwise, then a 5px line
     * in the same blue. The line is returned, and buildParameterViews keeps it as linearLayout.
     */
    private LinearLayout addCaptionView(LinearLayout parametersFrame, DataBaseParameter dataBaseParameter) {
        TextView parameterNameTextView = new TextView(getActivity());
        parameterNameTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(
                        R.dimen.parameters_caption_text_size));
        parameterNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));


        parameterNameTextView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        parameterNameTextView.setText(dataBaseParameter
                .getCaption().toUpperCase() );

        if (dataBaseParameter.isNamingParameter()){
            parameterNameTextView.setTextColor(getResources().getColor(R.color.fail_red));

        }else{
            parameterNameTextView.setTextColor(getResources().getColor(R.color.ics_blue));
        }
        parameterNameTextView.setBackgroundResource(R.color.parameters_background_color);
        parameterNameTextView.setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.parameters_caption_padding_top), 0, 0);

        parameterNameTextView.setTag("ParameterCaption");
        parametersFrame.addView(parameterNameTextView);

        final LinearLayout blueLine = new LinearLayout(
                getActivity());
        blueLine.setOrientation(LinearLayout.VERTICAL);
        blueLine.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                5));
        blueLine.setBackgroundResource(R.color.ics_blue);
        blueLine.setTag("blueline"
        );

        parametersFrame.addView(blueLine);
        return blueLine;
    }

}
