/*
 * Hosts the main project screen: a tabbed ViewPager over the project tree and detail pages, a
 * navigation drawer and a breadcrumb bar, and drives the Bluetooth instrument and label printers
 * from it. Menu items, quick-action items and fragments mostly post BtEvent objects on the
 * EventBus, and onEventMainThread(BtEvent) turns them into instrument commands, downloads,
 * uploads, autotest starts or print jobs. Service messages arrive through the static
 * ActivityHandler, which updates the status view and runs instrument detection on a worker. Static
 * fields share the selection, service, preferences and reconnect flags, and the resumed flag
 * defers dialog work to onPostResume while paused.
 */
package si.melnerix.apat;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import activation.SerialValidator;

import androidx.core.app.ActivityCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import attachments.AttachmentLauncher;

import autotest.AutotestEntries;

import app.appliance2.ApplianceTest;

import app.autotest.AutotestUtils;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.bluetooth.BluetoothService;
import bluetooth.CommandUtils;
import app.bluetooth.BluetoothPrinter;
import app.bluetooth.PrinterHandler;
import app.bluetooth.ResponseMatcher;

import bt.DeviceListActivity;

import com.viewpagerindicator.TabPageIndicator;

import app.measurements.ActivityCommunicator;

import app.config.FeatureFlags;

import androidx.core.content.ContextCompat;

import customViews.BreadCrumbView;

import autotest2.AutotestDefinitions;

import app.dialog2.ErrorDialogFragment;
import app.dialog2.ProgressDialogFragment;
import app.dialog2.ProgressSmallDialogFragment;
import app.dialog2.ReconnectProgressDialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.dialogs.AddMultipleElementsDialog;
import app.dialogs.EditNameDialog;
import app.dialogs.ElementListDialog;

import app.result.StructureResultHelper;

import events.BtCommand;
import events.BtEvent;
import events.BtEventType;
import events.BusMessage;
import events.PagerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.filter.FilterCriteria;

import app.instrument.ControlFragment;
import app.instrument.InstrumentDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import labels.EuLabelRenderer;

import logging.AppLogger;

import mmo.treeview.drawer.NavigationDrawerFragment;

import app.appliance.ObjectSetup;
import app.appliance.ObjectTypes;

import instrument.InstrumentFamily;

import io.reactivex.Observable;

import org.xml.sax.SAXException;

import payload.VersionedPayloadParser;

import pdfReport.ui.CompanyReportActivity;

import preferences.PrefsActivity;

import app.label.AblePrinter;
import app.label.LabelParseUtils;
import app.label.PrinterConnector;
import app.label.PrinterModel;
import app.label.QrCodeRenderer;
import app.label.TestRecordLabel;
import app.label.TextPrinter;

import parser.ParseResult;
import parser.RecordParser;

import instrument.protocol.ChecksumProtocol;
import instrument.protocol.InstrumentException;
import instrument.protocol.PrintBufUtils;
import instrument.protocol.SigmaProtocol;

import app.measurement.ResultDefinition;

import app.results.AutotestResultsFragment;

import app.retest.UpcomingRetestsFragment;

import bluetooth.scanner.ScannerFragment;
import bluetooth.scanner.StatusEvent;

import io.reactivex.schedulers.Schedulers;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;

import app.tabs.DetailPagerAdapter;
import app.tabs.TreePagerAdapter;

import app.quickaction.ActionItem;
import app.quickaction.QuickAction;

import app.util.AsyncCaller;
import app.util.DebugLog;
import app.util.Dialogs;
import app.util.LogTag;

public class MainPagerActivity extends AppCompatActivity implements ActivityCommunicator,
        ProgressDialogFragment.CancelListener {
    /**
     * Tree element the user last selected. It is static so the handler, timers and async callbacks
     * can reach it without an activity reference. It is assigned only in setCurrentElement, while
     * downloads, autotest starts, label printing and several tree events read it straight from
     * here, often without a null check of their own.
     */
    public static StructureResultHelper currentElement;
    /**
     * Process-wide Bluetooth service, obtained from BluetoothService.getInstance with the current
     * ActivityHandler in initConnection and again on every onResume, so service messages reach the
     * newest activity instance. onDestroy disconnects and clears it only when it is not connected;
     * a connected service stays referenced here.
     */
    public static BluetoothService bluetoothService;
    // reconnect attempts
    public static volatile boolean userStoppedConnection;
    /**
     * When true, a lost connection (error 2 in ActivityHandler) neither starts an automatic
     * reconnect nor shows the connection-lost notice. stopReconnect and the disconnect menu item
     * set it; connect-to-last and picking a device in the device list clear it.
     */
    public static boolean reconnectCancelled;
    /**
     * Last detector result. onInstrumentConnected and onStart write it, and getConnectionState
     * substitutes a fresh detector with status -1 while it is still null.
     */
    public static InstrumentDetector connectionState;
    /**
     * Read only in onPostResume: when progressdialogPending is set, the progress fragment is
     * dismissed if this flag is also set, and otherwise the activity is attached again as its
     * cancel listener.
     */
    public static boolean progressdialogDismissPending;
    public static boolean progressdialogPending;
    public static String logTag = "APAT>MainPager";
    public static boolean debugEnabled;
    public static Charset charset;
    /**
     * Private "apat" preferences file, assigned in onCreate. It holds lastDevice, printeraddress
     * and label_double_print, while the connection method, reconnect and printer-model settings
     * are read from the default shared preferences instead, so the two stores must not be
     * confused.
     */
    public static SharedPreferences preferences;
    /**
     * True between onPostResume and onPause. Dialog dismissal and notices check it because
     * fragment transactions after the state is saved can fail; when it is false they set a pending
     * flag or a pending notice that onPostResume acts on.
     */
    public static boolean resumed;
    /**
     * Set when refresh or dismissSmallProgress finds its dialog while the activity is paused. One
     * flag serves both dialogs, which is why onPostResume calls both methods when it is set.
     */
    public static boolean progressPending;
    /**
     * QR text patterns tried by handleScannedText. This one takes "V", any digits and a slash,
     * then content, an "/A:" part, a "/D:" part and a closing slash, so "V3/x/A:1/D:2/" matches.
     * Because \d* accepts any digits, a V31 text that carries "/A:" and "/D:" matches here too, so
     * the order of the tries matters. V31 and V34 need an "/M:" part and a closing slash; V32
     * needs only an "/A:" part.
     */
    public static Pattern qrPatternV1 = Pattern.compile("(V\\d*/)(.*)(\\/A:.*)(/D:.*)/");
    public static Pattern qrPatternV31 = Pattern.compile("(V31/)(.*)(\\/M:.*)/");
    public static Pattern qrPatternV32 = Pattern.compile("(V32/)(.*)(/A:.*)");
    public static Pattern qrPatternV34 = Pattern.compile("(V34/)(.*)(\\/M:.*)/");
    /**
     * Tab pager; onBackPressed, onCreateOptionsMenu and the PagerEvent handler read its current
     * page, whose meaning depends on which adapter was chosen in onCreate.
     */
    public ViewPager pager;
    /**
     * Logo in the custom action-bar area; setConnectionStatus attaches its animation here and a
     * click shows the Bluetooth quick-action popup anchored to it.
     */
    public ImageView logoImage;
    public NavigationDrawerFragment navigationDrawer;
    public String openedFile;
    /**
     * Receives BluetoothService messages; created once per instance in initConnection or onResume
     * and handed to the service singleton.
     */
    public ActivityHandler handler;
    /**
     * Checked tree items handed over by setSelectedItems. uploadAppliances iterates them and
     * getCheckedItems returns this same set, not a copy.
     */
    public LinkedHashSet selectedElements;
    public BreadCrumbView breadCrumbs;
    /**
     * Holds the breadcrumb subscriptions so onDestroy can dispose work that is still running;
     * created first in onCreate.
     */
    public CompositeDisposable disposables;
    /**
     * Either DetailPagerAdapter or TreePagerAdapter, chosen in onCreate from the layout.
     * onCreateOptionsMenu and the PagerEvent handler branch on which one is set, because the
     * element page sits at a different position in each.
     */
    public FragmentStatePagerAdapter treeAdapter = null;
    /**
     * Status text inside the action-bar custom view; it can only be found after setupActionBar has
     * installed that view.
     */
    public TextView connectedStatusText = null;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set when dismissBtProgressDialog finds the reconnect dialog while paused; onPostResume then
     * calls it again.
     */
    public boolean progressdialogPendingBT = false;
    /**
     * Action ids for the quick-action popup items built in onCreate. The click listener compares
     * against them through the static getters, so the four values must stay distinct from each
     * other.
     */
    public int reconnectMenuId = 552;
    public int disconnectMenuId = 3456;
    public int scanMenuId = 4124;
    public int controlsMenuId = 41248;
    /**
     * Created and registered in onResume, unregistered and cleared in onPause, so it is non-null
     * only while the activity is resumed.
     */
    public BluetoothReceiver bluetoothReceiver = null;
    // barcode scan
    public String barcodeBuffer = "";
    public int scanCounter = 0;

    /**
     * Static forwarders such as this one let the static ActivityHandler, which holds the activity
     * only through a weak reference, and anonymous callbacks call instance methods with an
     * explicit activity argument.
     */
    public static void setBtProgress(MainPagerActivity activity, int attempts) {
        activity.updateBtProgress(attempts);
    }

    public static int getScanMenuId(MainPagerActivity activity) {
        return activity.scanMenuId;
    }

    public static int getControlsMenuId(MainPagerActivity activity) {
        return activity.controlsMenuId;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void closeProject(MainPagerActivity activity) {
        activity.closeProjectRequest();
    }

    public static void callUpload(MainPagerActivity activity) {
        activity.uploadAppliances();
    }

    public static void downloadMeasurements(MainPagerActivity activity, BtCommand command) {
        activity.downloadMeasurement(command);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Arguments are passed on unchanged and in the same order to startAutotestNow; the
     * CountDownTimer in startAutotestWithCheck uses this after the demo dialog has been shown.
     */
    public static void startAutotest(MainPagerActivity activity, String applianceId, String checkbox, String shortCode,
            String customerId, String retestPeriod, String serialNumber, String applianceClass, String applianceType,
            String supplyType, String applianceCategory, String autotestId, String testingTime, int applianceIdCode) {
        activity.startAutotestNow(applianceId, checkbox, shortCode, customerId, retestPeriod, serialNumber,
                applianceClass, applianceType, supplyType, applianceCategory, autotestId, testingTime,
                applianceIdCode);
    }

    private void checkBluetoothEnabled() {
        // Does nothing when the device has no adapter or Bluetooth is already on. When it is off,
        // API 31 and later without BLUETOOTH_CONNECT get a permission request with code 2 and a
        // toast instead of the enable prompt; otherwise the system enable dialog starts with
        // request code 102, and onActivityResult finishes the activity if the user declines it. A
        // checkSelfPermission result other than 0 means not granted, since PERMISSION_GRANTED is
        // 0. Any exception ends in the same toast.
        try {
            BluetoothAdapter adapter = bluetoothAdapter;
            if (adapter != null && !adapter.isEnabled()) {
                // Not enabled so pop-up the system request to enable dialog.
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0
                        && Build.VERSION.SDK_INT >= 31) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 2);
                    Toast.makeText(getApplicationContext(), "BT not enabled", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(enableIntent, 102);
            }
            return;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "BT not enabled", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void handleScannedQr(String contents) {
        AutotestDefinitions autotestDefinition;
        try {
            // The definition is loaded for the payload's version. A parser, SAX or IO error is
            // only logged and leaves it null, and that null definition is still passed on to the
            // result dialog.
            autotestDefinition = AutotestUtils.loadDefinitionForVersion(contents);
        } catch (ParserConfigurationException e) {
            Log.e(logTag, "Parser Error parsing parameters tables: " + e.getMessage());
            autotestDefinition = null;
        } catch (SAXException e) {
            Log.e(logTag, "SAX Error parsing parameters tables: " + e.getMessage());
            autotestDefinition = null;
        } catch (IOException e) {
            Log.e(logTag, "IO Error parsing parameters tables: " + e.getMessage());
            autotestDefinition = null;
        }
        // Texts starting with V31 or V34 are turned straight into a StructureObject. All others go
        // through VersionedPayloadParser, where only a VER1 payload opens the result dialog, a
        // VER3 payload does nothing at all, and every other type shows the no-results toast.
        if (!contents.startsWith("V31") && !contents.startsWith("V34")) {
            VersionedPayloadParser vpp = new VersionedPayloadParser(contents, null);
            if (debugEnabled) {
                Log.i(logTag, contents);
            }
            if (vpp.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER1) {
                showQrResult(autotestDefinition, vpp);
            } else if (vpp.getVersionType() != VersionedPayloadParser.VersionType.QRCODE_VER3) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_results_text), Toast.LENGTH_SHORT).show();
            }
        } else {
            StructureObject structureObject = StructureObject.fromQrString(contents, autotestDefinition);
            if (structureObject != null) {
                showResultDialog(structureObject, autotestDefinition, contents);
            } else {
                // Unparsable V31 or V34 content is only written to the app log; the user gets no
                // message.
                AppLogger.getInstance().log("Couldnt parse QR content:" + contents);
            }
        }
    }

    /**
     * @return value of the first raw value of the parameter, or an empty string
     */
    public static String getParameterValue(StructureResultHelper sr, int parameterId) {
        // The parameter is looked up by id. An id not present on the object, or one with no
        // values, yields the empty string rather than null, so callers can simply test length().
        // Only the first value is ever read.
        StructureParameterBase structureParameter = sr.getStructureObject().getStructureParameters().getById(parameterId);
        if (structureParameter != null && structureParameter.getValues().size() > 0) {
            return ((DataValue) structureParameter.getValues().get(0)).getRawValue();
        }
        return "";
    }

    /**
     * Sets bluetooth connection state
     */
    private synchronized void setConnectionStatus(int newState) {
        // State codes handled: 3 shows the connected sign, 2 starts the logo animation, 0 shows
        // the disconnected sign and stops it, and 5 shows the reconnecting sign and animates; any
        // other value changes nothing. A new animation is loaded and attached to the logo on every
        // call, so cancel and reset act on that new instance.
        if (debugEnabled) {
            Log.d(logTag, "setConnectionStatus " + String.valueOf(newState));
        }
        Animation connectedAnimation = AnimationUtils.loadAnimation(this, R.anim.bt_connect_animate);
        logoImage.setAnimation(connectedAnimation);
        switch (newState) {
            case 3:
                connectedAnimation.cancel();
                connectedAnimation.reset();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectedStatusText.setText(R.string.connected_status_AB_sign);
                        connectedStatusText.postInvalidate();
                    }
                });
                break;
            case 2:
                connectedAnimation.startNow();
                break;
            case 0:
                connectedStatusText.setText(R.string.disconnected_status_AB_sign);
                connectedStatusText.postInvalidate();
                connectedAnimation.cancel();
                connectedAnimation.reset();
                break;
            case 5:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectedStatusText.setText(R.string.reconnecting_status_AB_sign);
                        connectedStatusText.postInvalidate();
                    }
                });
                connectedAnimation.startNow();
                break;
            default:
                break;
        }
        if (debugEnabled) {
            Log.d(logTag, "Exiting set connection status");
        }
    }

    /**
     * Try to reconnect to the last known device.
     */
    private void connectToLastDevice(boolean secure, boolean insecure) {
        // lastDevice is written when a device is picked in the device list (request 101); "None"
        // means nothing was saved. With Bluetooth off this only prompts through
        // checkBluetoothEnabled. A device whose getName() returns null is treated like no saved
        // device, and connect is skipped while the service is already connected or connecting.
        String address = preferences.getString("lastDevice", "None");
        BluetoothAdapter adapter = bluetoothAdapter;
        if (adapter != null && !adapter.isEnabled()) {
            Toast.makeText(getApplicationContext(), "BT not enabled", Toast.LENGTH_SHORT).show();
            checkBluetoothEnabled();
            return;
        }
        if (!address.equalsIgnoreCase("None")) {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
            if (remoteDevice.getName() != null) {
                if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED && bluetoothService.getState() != BluetoothService.STATE_CONNECTING) {
                    Toast.makeText(this, getResources().getString(R.string.connect) + ":" + remoteDevice.getName(),
                            Toast.LENGTH_SHORT).show();
                    bluetoothService.connect(remoteDevice, secure, insecure);
                }
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.no_previous_devices), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.no_previous_devices), Toast.LENGTH_SHORT).show();
    }

    private void showConnectionError(String reason) {
        // Plain dismissible alert used for StatusEvent type 3; its cancel button only closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Connection error");
        dialog.setMessage(reason);
        dialog.setCancelable(true);
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    private void showDemoExpired() {
        // Error dialog for an unactivated instrument. Its 10000 matches the ten-second
        // CountDownTimer that each caller starts right after, and when that timer ends the
        // requested action runs anyway.
        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(
                getResources().getString(R.string.demo_expired_dialog_text),
                getResources().getString(R.string.demo_dialog_title), 10000L);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "demoexpireddialog");
        ft.commit();
    }

    private void showNoResults() {
        // Besides the toast, an open result dialog under "result_dialog" is switched to its
        // no-results view; used for cancelled and non-QR scans.
        Toast.makeText(this, R.string.contains_no_results, Toast.LENGTH_LONG).show();
        AutotestResultsFragment previous = (AutotestResultsFragment) getSupportFragmentManager()
                .findFragmentByTag("result_dialog");
        if (previous != null) {
            previous.showNoResults("", "");
        }
    }

    public static int getReconnectMenuId(MainPagerActivity activity) {
        return activity.reconnectMenuId;
    }

    public static int getDisconnectMenuId(MainPagerActivity activity) {
        return activity.disconnectMenuId;
    }

    /**
     * Forwards positionally to startCustomAutotestNow. Callers in startAutotestNow pass appliance
     * fields into these slots in their own order, so the position of each argument, not its name,
     * decides what reaches buildApplianceRecord.
     */
    public static void startCustomAutotest(MainPagerActivity activity, String checkBoxPref, String selectedBur,
            String shortCodeValue, String objectIdPref, String appId, String serialNumberPref, String nameSurnamePref,
            String contractInfoPref, String comentPref, String filterPref, String measurementCategory,
            int selectedTest, int objectIdDelta, boolean welding) {
        activity.startCustomAutotestNow(checkBoxPref, selectedBur, shortCodeValue, objectIdPref, appId,
                serialNumberPref, nameSurnamePref, contractInfoPref, comentPref, filterPref, measurementCategory,
                selectedTest, objectIdDelta, welding);
    }

    /**
     * Used by createProgressListener to post progress text onto the main thread.
     */
    public static ActivityHandler getHandler(MainPagerActivity activity) {
        return activity.handler;
    }

    public static LinkedHashSet getSelectedElements(MainPagerActivity activity) {
        return activity.selectedElements;
    }

    public static void dismissBtProgressFromHandler(MainPagerActivity activity) {
        activity.dismissBtProgressDialog();
    }

    public static void setBtStatus(MainPagerActivity activity, int state) {
        activity.setConnectionStatus(state);
    }

    public static void updateBtProgressCount2(MainPagerActivity activity, int attempts) {
        activity.updateBtProgressCount(attempts);
    }

    public static SharedPreferences getPrefs() {
        return preferences;
    }

    public static void showReconnectProgress(MainPagerActivity activity) {
        activity.showReconnectDialog();
    }

    @Override
    public void setSelectedElement(Object element) {
        // The cast means anything other than a StructureResultHelper or null throws
        // ClassCastException here.
        setCurrentElement((StructureResultHelper) element);
    }

    public final void clearBreadCrumb() {
        // An empty stack makes the breadcrumb show no path; the null check covers layouts without
        // the breadcrumb view.
        Stack elements = new Stack<>();
        BreadCrumbView view = breadCrumbs;
        if (view != null) {
            view.setPath(elements);
        }
    }

    /**
     * A null element emits nothing, so the old path stays on screen, and a helper with no
     * structure object emits an empty stack. The work runs on the computation scheduler and is
     * delivered on the main thread; it is kept in disposables so onDestroy cancels it, and any
     * error clears the breadcrumb.
     */
    public final void updateBreadCrumb(StructureResultHelper element) {
        // Builds the path from the root to the element off the UI thread
        Disposable disposable = Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                Stack items = new Stack<>();
                Stack revItems = new Stack<>();
                if (element != null) {
                    StructureObject structureObject = element.getStructureObject();
                    if (structureObject != null) {
                        // Walks up the parent chain: for root R, child C and selected element E,
                        // revItems receives E, then C, then R.
                        do {
                            revItems.push(new StructureBreadCrumbItem(structureObject));
                            structureObject = structureObject.getParent();
                        } while (structureObject != null);
                    }
                    // Popping reverses that order, so items holds R at the bottom and E on top,
                    // which is the order setPath receives.
                    while (!revItems.empty()) {
                        items.push((StructureBreadCrumbItem) revItems.pop());
                    }
                    emitter.onNext(items);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation())
                .subscribe(path -> {
                    BreadCrumbView view = breadCrumbs;
                    if (view != null) {
                        view.setPath((Stack) path);
                    }
                }, error -> {
                    Log.e("BREADCRUMB", "Error setting path:" + ((Throwable) error).getMessage());
                    clearBreadCrumb();
                });
        disposables.add(disposable);
    }

    public final void confirmExit() {
        // With unsaved changes the dialog offers three choices: yes only posts SAVE_PROJECT and
        // leaves the activity open, "exit without saving" resets filters, closes the project and
        // finishes, and cancel does nothing. Without changes, yes runs the same reset, close and
        // finish. Both dialogs are non-cancelable, so one of the buttons must be chosen.
        if (InterLayerBase.getActiveProject() != null && InterLayerBase.getActiveProject().get_projectHasChanged()) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.message_save_before_close))
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BtEvent ev = new BtEvent();
                            ev.setType(BtEventType.SAVE_PROJECT);
                            EventBus.getDefault().post(ev);
                        }
                    }).setNegativeButton(getString(R.string.exit_without_saving),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // remove all filters
                                    FilterCriteria criteria = new FilterCriteria();
                                    // Filter criteria with offset 3 and an empty name are posted
                                    // before the close request; both exit paths use the same
                                    // values.
                                    criteria.offset = 3;
                                    criteria.name = "";
                                    EventBus.getDefault().post(criteria);
                                    closeProject(MainPagerActivity.this);
                                    MainPagerActivity.this.finish();
                                }
                            }).setNeutralButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return;
        }
        new AlertDialog.Builder(this).setMessage(getString(R.string.exit_question)).setCancelable(false)
                .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // remove all filters
                        FilterCriteria criteria = new FilterCriteria();
                        criteria.offset = 3;
                        criteria.name = "";
                        EventBus.getDefault().post(criteria);
                        closeProject(MainPagerActivity.this);
                        MainPagerActivity.this.finish();
                    }
                }).setNegativeButton(R.string.confirm_no, null).show();
    }

    public final void closeProjectRequest() {
        // This class's own BtEvent handler has no case for CLOSE_PROJECT, so the event falls to
        // its default branch here.
        BtEvent ev = new BtEvent();
        ev.setType(BtEventType.CLOSE_PROJECT);
        EventBus.getDefault().post(ev);
    }

    public void handleScannedText(String string) {
        // Patterns are tried in the order V1, V32, V31, V34 and the first that finds a match is
        // used; with none the text is ignored and barcodeBuffer is left as it is. find() searches,
        // so the QR text may sit inside other characters, and group(0) keeps only the matched
        // part.
        Matcher matcher = qrPatternV1.matcher(string);
        Matcher matcherV31 = qrPatternV31.matcher(string);
        Matcher matcherV32 = qrPatternV32.matcher(string);
        Matcher matcherV34 = qrPatternV34.matcher(string);
        if (!matcher.find()) {
            if (matcherV32.find()) {
                matcher = matcherV32;
            } else if (matcherV31.find()) {
                matcher = matcherV31;
            } else {
                if (!matcherV34.find()) {
                    return;
                }
                matcher = matcherV34;
            }
        }
        Log.d(logTag, string);
        // Each of the four patterns has at least three groups, so this test passes for any match
        // that got this far.
        if (matcher.groupCount() > 1) {
            String theString = matcher.group(0);
            barcodeBuffer = "";
            // Known payload versions only toast their identifier; anything else toasts the raw
            // text and stores it as the parser's date string before the search is posted.
            VersionedPayloadParser vpp = new VersionedPayloadParser(theString, null);
            if (vpp.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER1) {
                Toast.makeText(getApplicationContext(), "scanned: " + vpp.getIdentifier(), Toast.LENGTH_LONG).show();
            } else if (vpp.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER3) {
                Toast.makeText(getApplicationContext(), "scanned: " + vpp.getIdentifier(), Toast.LENGTH_LONG).show();
            } else if (vpp.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER31) {
                Toast.makeText(getApplicationContext(), "scanned: " + vpp.getIdentifier(), Toast.LENGTH_LONG).show();
            } else if (vpp.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER32_NEW_TO_SERVICE) {
                Toast.makeText(getApplicationContext(), "scanned: " + vpp.getIdentifier(), Toast.LENGTH_LONG).show();
            } else if (vpp.getVersionType() == VersionedPayloadParser.VersionType.QRCODE_VER34) {
                Toast.makeText(getApplicationContext(), "scanned: " + vpp.getIdentifier(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "scanned TEXT: " + theString, Toast.LENGTH_LONG).show();
                vpp.setDateString(theString);
            }
            Toast.makeText(getApplicationContext(), "SEARCH: " + vpp.getIdentifier(), Toast.LENGTH_LONG).show();
            // search by identifier
            FilterCriteria criteria = new FilterCriteria();
            // These search values differ from the filter reset posted by confirmExit, which sets
            // only offset 3 and an empty name.
            criteria.index = 6;
            criteria.offset = 2;
            criteria.length = 2;
            criteria.name = vpp.getIdentifier();
            EventBus.getDefault().post(criteria);
        }
    }

    public void dismissSmallProgress() {
        // Without a small progress fragment nothing changes, not even progressPending. While
        // paused it only sets progressPending and onPostResume calls it again; when resumed it
        // uses dismissAllowingStateLoss.
        DialogFragment fragment = (ProgressSmallDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("progress_dialog_fragment_small");
        if (fragment != null) {
            if (resumed) {
                fragment.dismissAllowingStateLoss();
                progressPending = false;
                return;
            }
            progressPending = true;
        }
    }

    public final void dismissBtProgressDialog() {
        // Uses dismiss(), which is why it only dismisses while resumed; when paused it sets
        // progressdialogPendingBT and onPostResume retries. The handler calls it when a connection
        // succeeds, when reconnecting fails and when the connection is closing.
        DialogFragment fragment = (ReconnectProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("progressdialogBT");
        if (fragment != null) {
            if (resumed) {
                fragment.dismiss();
                progressdialogPendingBT = false;
                return;
            }
            progressdialogPendingBT = true;
        }
    }

    public final void showResultDialog(StructureObject structureObject, AutotestDefinitions autotestDefinition,
            String contents) {
        // Any previous dialog under "result_dialog" is removed in the same transaction, so at most
        // one result dialog is shown. 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
        // showQrResult builds the same transaction around a VersionedPayloadParser.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment fragment = AutotestResultsFragment.newInstance(structureObject, autotestDefinition, contents);
        Fragment prev = getSupportFragmentManager().findFragmentByTag("result_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.setTransition(4097);
        ft.addToBackStack(null);
        fragment.show(ft, "result_dialog");
    }

    @Override
    public void setTitle2(String fileName) {
        // Stores the path for onSaveInstanceState and shows only the file name before its first
        // dot: "/data/projects/site.v2.apat" splits on "/" to "site.v2.apat", then on "." to
        // "site". A null name blanks the title.
        openedFile = fileName;
        TextView view = (TextView) findViewById(R.id.openedFile);
        if (fileName != null) {
            String[] parts = fileName.split("/");
            view.setText(parts[parts.length - 1].split("\\.")[0]);
            return;
        }
        view.setText("");
    }

    public final void showQrResult(AutotestDefinitions autotestDefinition, VersionedPayloadParser vpp) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This fragment receives the parser itself plus its content string rather than a
        // StructureObject.
        DialogFragment fragment = AutotestResultsFragment.newInstance(vpp, autotestDefinition, vpp.getContent());
        AutotestResultsFragment prev = (AutotestResultsFragment) getSupportFragmentManager()
                .findFragmentByTag("result_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.setTransition(4097);
        ft.addToBackStack(null);
        fragment.show(ft, "result_dialog");
    }

    @Override
    public void setSelectedItems(LinkedHashSet elements) {
        // The set is kept by reference, so later changes by the caller are what uploadAppliances
        // and getCheckedItems see.
        selectedElements = elements;
    }

    public InstrumentDetector getConnectionState() {
        // Never returns null: until a detector has been stored, a new one with status -1 and no
        // response stands in for it.
        InstrumentDetector state = connectionState;
        return state == null ? new InstrumentDetector(-1, null) : state;
    }

    /**
     * Show progress dialog
     */
    @Override
    public void showMessage(String title, String message, boolean cancelable) {
        // Replaces any dialog already under "progress_dialog_fragment" and makes this activity its
        // cancel listener, so cancelling resets the sync protocol in onCancel.
        // commitAllowingStateLoss lets it run even after the state was saved. refresh dismisses it
        // by the same tag, and openElement changes its text.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(title, message, cancelable);
        fragment.setCancelListener(this);
        ft.add(fragment, "progress_dialog_fragment");
        ft.commitAllowingStateLoss();
    }

    public final Charset getCharset() {
        // Falls back to InstrumentDetector.defaultCharset the first time, then keeps returning the
        // static value; it logs the charset name on every call.
        if (charset == null) {
            setCharset(InstrumentDetector.defaultCharset);
        }
        Log.i(logTag, "Charset " + charset.name());
        return charset;
    }

    @Override
    public StructureResultHelper getSelectedElement() {
        return currentElement;
    }

    public final boolean isApplianceSelected() {
        // Base object ids 35, 42 and 54 count as appliances here. BT_INSTRUMENT_COMMAND uses this
        // to decide whether to read appliance parameters, while startAutotestNow itself accepts
        // only 42 and 54.
        if (getSelectedElement() == null) {
            return false;
        }
        return getSelectedElement().getStructureObject().getBaseObjectId() == 35
                || getSelectedElement().getStructureObject().getBaseObjectId() == 42
                || getSelectedElement().getStructureObject().getBaseObjectId() == 54;
    }

    /**
     * Stop reconnect on BT
     */
    public void stopReconnect() {
        // Both flags are set before disconnecting, so the disconnect message that follows neither
        // starts another reconnect nor shows the "not connected" or connection-lost notice.
        if (debugEnabled) {
            Log.d(logTag, "Reconnect stop from dialog");
        }
        reconnectCancelled = true;
        userStoppedConnection = true;
        bluetoothService.disconnectByRequest();
    }

    public final void initConnection(Bundle savedInstanceState) {
        // The handler is created at most once per activity instance and passed to the service
        // singleton, and "\r" is set as the line terminator each time the service is fetched. On
        // restore the service is fetched again with the existing handler. onCreate calls this only
        // when a Bluetooth adapter exists.
        if (handler == null) {
            if (debugEnabled) {
                Log.e(logTag, "Restore - creating new handler");
            }
            handler = new ActivityHandler(this);
            bluetoothService = BluetoothService.getInstance(handler);
            bluetoothService.setLineTerminator("\r");
        }
        if (savedInstanceState != null) {
            if (debugEnabled) {
                Log.e(logTag, "Restore - RESTORING service instance");
            }
            bluetoothService = BluetoothService.getInstance(handler);
            bluetoothService.setLineTerminator("\r");
        }
        if (bluetoothService != null) {
            // Passing getCharset() back in only stores the default charset when none was set yet.
            setCharset(getCharset());
        }
    }

    public final void setCharset(Charset newCharset) {
        charset = newCharset;
    }

    public final boolean checkPrinterSet() {
        // Returns true when no printer address is saved, after showing a notice; the print events
        // stop when it returns true, so true means "do not print".
        if (preferences.getString("printeraddress", "None").equalsIgnoreCase("None")) {
            showNotice(getApplicationContext().getString(R.string.set_printer_error),
                    getApplicationContext().getString(R.string.select_bt_printer_title));
            return true;
        }
        return false;
    }

    public final void updateBtProgress(int attempts) {
        // Sets the reconnect dialog's maximum to the attempt count; without that dialog nothing
        // happens.
        ReconnectProgressDialogFragment fragment = (ReconnectProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("progressdialogBT");
        if (fragment != null) {
            fragment.setMaxProgress(attempts);
        }
    }

    /**
     * Collects characters from a keyboard-type barcode scanner.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are collected, and keys whose Unicode value is 0 add nothing. On
        // Enter the collected text is handled only when it is longer than five characters, with a
        // space appended; shorter input is discarded. A non-English input language only shows a
        // hint and the text is still handled. The event always goes on to super, so focused views
        // still receive the keys.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char pressedKey = (char) event.getUnicodeChar();
            if (pressedKey != '\0') {
                barcodeBuffer = barcodeBuffer + pressedKey;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (barcodeBuffer.length() > 5) {
                    if (!DebugLog.getInputLanguage(this).startsWith("en")) {
                        Dialogs.showInfo(getString(R.string.keyboard_device_should_be_set_to_english), this);
                    }
                    handleScannedText(barcodeBuffer + " ");
                }
                barcodeBuffer = "";
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Cancel progress dialog
     */
    @Override
    public void onCancel() {
        // Cancelling the progress dialog resets the current sync protocol; with none set nothing
        // happens.
        if (PatApplication.getSyncState() != null) {
            PatApplication.getSyncState().reset();
        }
    }

    /**
     * Shares its name with the framework method; the two-argument call in the OK button is
     * Activity.requestPermissions with request code 2900, which onRequestPermissionsResult answers
     * by logging the first result only.
     */
    public final void requestPermissions() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        List permissions = new ArrayList<>();
        // Storage permissions are requested only below API 30. This runs on every resume, so the
        // explanation dialog returns while any permission is still missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0
                && currentApiVersion < 30) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADMIN") != 0) {
            permissions.add("android.permission.BLUETOOTH_ADMIN");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            permissions.add("android.permission.CAMERA");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            permissions.add("android.permission.RECORD_AUDIO");
        }
        if (!permissions.isEmpty()) {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.permission_explanation));
            alert.setCancelable(true);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List list = permissions;
                    String[] permissionArray = (String[]) list.toArray(new String[list.size()]);
                    MainPagerActivity.this.requestPermissions(permissionArray, 2900);
                }
            });
            alert.show();
        }
    }

    public void onInstrumentConnected(InstrumentDetector detector) {
        connectionState = detector;
        // recreate instrument protocol
        if (detector.getStatus() == 85 || detector.getStatus() == 86) {
            // Statuses 85 and 86 install a ChecksumProtocol and 22 a SigmaProtocol built from the
            // detector response; any other status keeps the previous sync protocol. Status -1,
            // which the disconnect menu passes, gives no toast.
            PatApplication.setSyncState(new ChecksumProtocol(detector.getResponse()));
        }
        if (detector.getStatus() == 22) {
            PatApplication.setSyncState(new SigmaProtocol(detector.getResponse()));
        }
        if (detector.getStatus() != -1) {
            Toast.makeText(getApplicationContext(), "Found: " + detector.getName(), Toast.LENGTH_SHORT).show();
        }
        int instrumentId = detector.getStatus();
        // Firmware check: status 86 checks only versions with exactly one dot, such as "1.23", and
        // stops with a notice if the protocol rejects it. Status 22 checks the part before the
        // first "-", so "2.05-UK" is checked as "2.05". The casts hold because the matching
        // protocol was installed just above.
        if (instrumentId != 22) {
            if (instrumentId == 86) {
                String version = detector.firmware;
                if (version != null && version.split("\\.").length == 2
                        && !PatApplication.getSyncState().accepts(version)) {
                    showNotice(getString(R.string.fw_version_instrument_to_low) + " "
                            + ((ChecksumProtocol) PatApplication.getSyncState()).lowerLimit,
                            getString(R.string.fw_version_to_low_title));
                    return;
                }
            }
        } else {
            String version = detector.firmware;
            if (version != null) {
                String[] tokens = version.split("-");
                String baseVersion = tokens[0];
                if (!PatApplication.getSyncState().accepts(baseVersion)) {
                    showNotice(getString(R.string.fw_version_instrument_to_low) + " "
                            + ((SigmaProtocol) PatApplication.getSyncState()).lowerLimit,
                            getString(R.string.fw_version_to_low_title));
                }
            }
        }
    }

    /**
     * Set currently selected (tree) element
     */
    public void setCurrentElement(StructureResultHelper element) {
        // The TREE_ELEMENT_SELECTED event carries the element, even when it is null, and is posted
        // before the breadcrumb is rebuilt or cleared.
        currentElement = element;
        BtEvent ev = new BtEvent();
        ev.setData(element);
        ev.setType(BtEventType.TREE_ELEMENT_SELECTED);
        EventBus.getDefault().post(ev);
        StructureResultHelper selected = currentElement;
        if (selected != null) {
            updateBreadCrumb(selected);
        } else {
            clearBreadCrumb();
        }
        if (debugEnabled) {
            if (element != null) {
                Log.i(LogTag.getLogTag(), element.toString());
                return;
            }
            Log.e(LogTag.getLogTag(), "Node set to NULL");
        }
    }

    @Override
    public void openElement(String message) {
        // Replaces the text of the progress dialog opened by showMessage; with no such dialog the
        // message is dropped.
        ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("progress_dialog_fragment");
        if (fragment != null) {
            fragment.setMessage(message);
        }
    }

    /**
     * A download needs an open project and a selected element that is not a measurement row (a
     * helper backed by a measurement). Each call adds the last instrument to the project first.
     */
    public final void downloadMeasurement(BtCommand instrumentCommand) {
        // Test if project open
        if (InterLayerBase.getActiveProject() == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // The last instrument is added to the project before the element checks, so it is added
        // even when the download then stops for lack of a suitable element.
        InterLayerBase.getActiveProject().addInstrument(InterLayerBase.getLastInstrument());
        StructureResultHelper element = currentElement;
        if (element == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.select_element_for_download), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (element.hasMeasurement()) {
            Toast.makeText(getApplicationContext(), getString(R.string.select_appliance_for_download),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // One listener feeds progress text to the dialog through the handler. Only
        // BT_DOWNLOAD_CURRENT_EXECUTED_MEASUREMENT_RESULT uses readResults, without connecting
        // first or showing the progress dialog; every other command, including ALL and LAST_SAVED,
        // connects, shows the dialog and uses readValues.
        ProgressListener listener = createProgressListener();
        if (instrumentCommand == BtCommand.BT_DOWNLOAD_CURRENT_EXECUTED_MEASUREMENT_RESULT) {
            AsyncCaller.execute2(new AsyncCaller.Task() {
                @Override
                public List call() {
                    // An InstrumentException is caught inside the task and becomes a null result,
                    // with a notice posted to the UI thread, so onSuccess receives null and no
                    // event is posted.
                    try {
                        return PatApplication.getSyncState().readResults(MainPagerActivity.bluetoothService,
                                listener);
                    } catch (InstrumentException e) {
                        String text = String.format("%s : %s ",
                                MainPagerActivity.this.getString(R.string.communication_error), e.getMessage());
                        MainPagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainPagerActivity activity = MainPagerActivity.this;
                                activity.showNotice(text, activity.getString(R.string.communication_error));
                            }
                        });
                        AppLogger.getInstance().logException(e);
                        return null;
                    }
                }
            }, new AsyncCaller.Callback() {
                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onSuccess(Object result) {
                    onResult((List) result);
                }

                @Override
                public void onFailure(Exception exception) {
                    // Other failures close the progress dialog and try to disconnect; if that also
                    // throws, its message, or "Error" when it has none, is shown as a notice.
                    MainPagerActivity.this.refresh();
                    try {
                        PatApplication.getSyncState().disconnect(MainPagerActivity.bluetoothService);
                        return;
                    } catch (Exception e) {
                        String message = e.getMessage() == null ? "Error" : e.getMessage();
                        String text = String.format("%s : %s ",
                                MainPagerActivity.this.getString(R.string.communication_error), message);
                        MainPagerActivity activity = MainPagerActivity.this;
                        activity.showNotice(text, activity.getString(R.string.communication_error));
                        AppLogger.getInstance().logException(e);
                        return;
                    }
                }

                public void onResult(List list) {
                    // Results on this path are posted as TREE_ADD_APPLIANCE_MEASUREMENT and the
                    // connection is left open.
                    MainPagerActivity.this.refresh();
                    if (list != null) {
                        BtEvent ev = new BtEvent();
                        ev.setData(list);
                        ev.setType(BtEventType.TREE_ADD_APPLIANCE_MEASUREMENT);
                        EventBus.getDefault().post(ev);
                    }
                }
            });
            return;
        }
        try {
            // A connect failure only shows a notice; the download below still starts.
            PatApplication.getSyncState().connect(bluetoothService);
        } catch (Exception e) {
            String message = e.getMessage() == null ? "Error" : e.getMessage();
            showNotice(String.format("%s : %s ", getString(R.string.communication_error), message),
                    getString(R.string.communication_error));
        }
        showMessage("", getString(R.string.measurement_download_message), true);
        AsyncCaller.execute2(new AsyncCaller.Task() {
            @Override
            public List call() {
                try {
                    return PatApplication.getSyncState().readValues(MainPagerActivity.bluetoothService, listener);
                } catch (InstrumentException e) {
                    String text = String.format("%s : %s ",
                            MainPagerActivity.this.getString(R.string.communication_error), e.getMessage());
                    MainPagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainPagerActivity activity = MainPagerActivity.this;
                            activity.showNotice(text, activity.getString(R.string.communication_error));
                        }
                    });
                    AppLogger.getInstance().logException(e);
                    return null;
                }
            }
        }, new AsyncCaller.Callback() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccess(Object result) {
                onResult((List) result);
            }

            @Override
            public void onFailure(Exception exception) {
                MainPagerActivity.this.refresh();
                try {
                    PatApplication.getSyncState().disconnect(MainPagerActivity.bluetoothService);
                    return;
                } catch (Exception e) {
                    String message = e.getMessage() == null ? "Error" : e.getMessage();
                    String text = String.format("%s : %s ",
                            MainPagerActivity.this.getString(R.string.communication_error), message);
                    MainPagerActivity activity = MainPagerActivity.this;
                    activity.showNotice(text, activity.getString(R.string.communication_error));
                    AppLogger.getInstance().log(e.getMessage());
                    return;
                }
            }

            public void onResult(List list) {
                // The connection is closed before the results are posted as
                // TREE_ADD_DOWNLOADED_ELEMENTS; a failed disconnect shows a notice but the results
                // are still posted.
                MainPagerActivity.this.refresh();
                try {
                    PatApplication.getSyncState().disconnect(MainPagerActivity.bluetoothService);
                } catch (Exception e) {
                    String message = e.getMessage() == null ? "Error" : e.getMessage();
                    String text = String.format("%s : %s ",
                            MainPagerActivity.this.getString(R.string.communication_error), message);
                    MainPagerActivity activity = MainPagerActivity.this;
                    activity.showNotice(text, activity.getString(R.string.communication_error));
                    AppLogger.getInstance().logException(e);
                }
                if (list != null) {
                    BtEvent ev = new BtEvent();
                    ev.setData(list);
                    ev.setType(BtEventType.TREE_ADD_DOWNLOADED_ELEMENTS);
                    EventBus.getDefault().post(ev);
                }
            }
        });
    }

    /**
     * Setup connection status view in action bar
     */
    public void setupActionBar() {
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. The inflated custom view holds
        // connected_status_text and projectChangeIcon, which onCreate and saveChanges look up
        // later, so this must run before those lookups.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.action_connectstatus, null));
        actionBar.setDisplayOptions(16);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void openChooser(String secure, String insecure, boolean search, int type) {
        // Replaces any earlier scanner fragment and passes the scanner address saved in the
        // private "bt_scanner" preferences, or an empty string when none was saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("bt_scanner_connection");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.add(ScannerFragment.newInstance(secure, insecure, search,
                getSharedPreferences("bt_scanner", MODE_PRIVATE).getString("scanneraddress", ""), type),
                "bt_scanner_connection");
        ft.commit();
    }

    public final void sendCustomAutotest(String checkBoxPref, String selectedBur, String shortCodeValue,
            String objectIdPref, int objectIdDelta, int selectedTest, AutotestEntries entry) {
        // The start record is built up front from positional arguments; startAutotestNow passes
        // its own appliance fields into these slots.
        String startReadCommand = ChecksumProtocol.buildRecord(checkBoxPref, selectedBur, shortCodeValue,
                objectIdPref, objectIdDelta, selectedTest);
        String startSetupCommand = autotest2.AutotestUtils.formatMsaEntry(entry.name, entry.definition);
        // Two-step start: the setup text built from the entry's name and definition goes first,
        // and the worker waits up to 10000 for a reply equal to "SER\r", decoded as Cp1250. A
        // BluetoothException shows a timeout notice and returns FALSE, so the start record is sent
        // only after that reply arrived.
        AsyncCaller.execute2(new AsyncCaller.Task() {
            @Override
            public Boolean call() {
                try {
                    MainPagerActivity.bluetoothService.sendCommand(startSetupCommand, new ResponseMatcher() {
                        @Override
                        public boolean matches(String text) {
                            if (text.equals("SER\r")) {
                                return true;
                            }
                            return false;
                        }
                    }, 10000, Charset.forName("Cp1250"));
                } catch (BluetoothService.BluetoothException e) {
                    Log.e(MainPagerActivity.getLogTag(), e.getMessage());
                    MainPagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainPagerActivity activity = MainPagerActivity.this;
                            activity.showNotice(activity.getString(R.string.timeout_sending_command),
                                    MainPagerActivity.this.getString(R.string.alert_title));
                        }
                    });
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
        }, new AsyncCaller.Callback() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccess(Object result) {
                onResult((Boolean) result);
            }

            @Override
            public void onFailure(Exception exception) {
                MainPagerActivity.this.showNotice(MainPagerActivity.this.getString(R.string.error) + ": "
                        + exception.getMessage(), MainPagerActivity.this.getString(R.string.alert_title));
                AppLogger.getInstance().logException(exception);
            }

            public void onResult(Boolean success) {
                if (success) {
                    MainPagerActivity.bluetoothService.sendText(startReadCommand);
                }
            }
        });
    }

    public ProgressListener createProgressListener() {
        // Progress arrives on the download worker, so each message is posted to the handler and
        // applied to the progress dialog on the main thread.
        return new ProgressListener() {
            @Override
            public void onProgressMessage(String message) {
                MainPagerActivity.getHandler(MainPagerActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        MainPagerActivity.this.openElement(message);
                    }
                });
            }
        };
    }

    /**
     * Dismiss progress dialog
     */
    @Override
    public void refresh() {
        // Same pending scheme as dismissSmallProgress: while paused it only sets progressPending
        // and onPostResume calls it again. Async callbacks call it to close the progress dialog on
        // success, failure and printer events.
        DialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("progress_dialog_fragment");
        if (fragment != null) {
            if (resumed) {
                fragment.dismissAllowingStateLoss();
                progressPending = false;
                return;
            }
            progressPending = true;
        }
    }

    public final void startSigmaCustomAutotest(String checkBoxPref, String selectedBur, String shortCodeValue,
            String objectIdPref, int objectIdDelta, int selectedTest, AutotestEntries autotestEntries,
            String measurementCategory, String serialNumberPref, String instrumentIdPref, String nameSurnamePref,
            String contractInfoPref, String comentPref, String filterPref) {
        // ESC is sent first and the record follows 1000 ms later on a Handler bound to the calling
        // thread's looper. The record is built inside the delayed task from the last instrument's
        // software version, whose "-NZ1" suffix selects one of two argument lists, and is sent
        // with sendLongText; instrument controls open afterwards when a sync protocol exists.
        bluetoothService.sendText(ControlFragment.KeyCommand.ESC.getCommand());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String command;
                if (InterLayerBase.getLastInstrument().getSwVersion().endsWith("-NZ1")) {
                    command = SigmaProtocol.buildSigmaRecord(checkBoxPref, selectedBur, shortCodeValue,
                            objectIdPref, objectIdDelta, autotestEntries, measurementCategory, serialNumberPref,
                            instrumentIdPref, nameSurnamePref, contractInfoPref, comentPref, filterPref);
                } else {
                    command = SigmaProtocol.buildSigmaRecord(checkBoxPref, selectedBur, shortCodeValue,
                            objectIdPref, objectIdDelta, autotestEntries, measurementCategory, measurementCategory,
                            instrumentIdPref, nameSurnamePref, contractInfoPref, comentPref, filterPref);
                }
                if (MainPagerActivity.isDebug()) {
                    Log.d(MainPagerActivity.getLogTag(), "Sigma custom autotest:" + command);
                }
                MainPagerActivity.bluetoothService.sendLongText(command);
                if (PatApplication.getSyncState() != null) {
                    MainPagerActivity activity = MainPagerActivity.this;
                    activity.showInstrumentControls(activity.getConnectionState(), true);
                }
            }
        }, 1000L);
    }

    public void showMultipleAddDialog(int objectType) {
        // The dialog receives the object type and the raw value that ObjectSetup links from the
        // current element.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AddMultipleElementsDialog.newInstance(objectType, ObjectSetup.findLinkedRawValue(currentElement))
                .show(ft, "add_multiple_dialog");
    }

    public final void startAutotestNow(String applianceId, String checkbox, String shortCode, String customerId,
            String retestPeriod, String serialNumber, String applianceClass, String applianceType, String supplyType,
            String applianceCategory, String autotestId, String testingTime, int applianceIdCode) {
        // Only elements with base object id 42 or 54 are handled; others return silently, as does
        // everything when no sync protocol is set. The test id is random in 0 to 65551 and is
        // saved with each ApplianceTest. Custom entries are looked up by the element's tree guid.
        if (getSelectedElement().getStructureObject().getBaseObjectId() == 42
                || getSelectedElement().getStructureObject().getBaseObjectId() == 54) {
            int testId = new Random().nextInt(65552);
            AutotestEntries entry = InterLayerBase.getActiveProject().customAutotestEntries != null
                    ? InterLayerBase.getActiveProject().customAutotestEntries.find(currentElement.getTreeGuid()) : null;
            if (PatApplication.getSyncState() != null) {
                String instrumentId = String.valueOf(PatApplication.getSyncState().getStatus());
                int connectedId = PatApplication.getSyncState().getStatus();
                boolean welding = true;
                // Statuses 86 and 85 accept only id 42. A short code other than "", "0" or "000"
                // is sent as a record at once; otherwise a custom entry is needed, and a protocol
                // whose name starts with "1.0" refuses definitions containing "F;8;4;". This block
                // does not return after starting, but the status-22 check below cannot match then.
                if (connectedId == 86 || PatApplication.getSyncState().getStatus() == 85) {
                    if (getSelectedElement().getStructureObject().getBaseObjectId() != 42) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainPagerActivity activity = MainPagerActivity.this;
                                activity.showNotice(String.format(activity.getString(R.string.wrong_instrument_connected),
                                        "MI3310"), MainPagerActivity.this.getString(R.string.alert_title));
                            }
                        });
                        return;
                    }
                    if (!shortCode.equals("0") && !shortCode.equals("000") && !shortCode.isEmpty()) {
                        String command = ChecksumProtocol.buildRecord(applianceId, checkbox, shortCode,
                                customerId, applianceIdCode, testId);
                        bluetoothService.sendText(command);
                        ApplianceTest.save(new ApplianceTest(currentElement.getTreeGuid(), applianceId, checkbox, shortCode,
                                customerId, retestPeriod, testId, instrumentId), getApplicationContext());
                        if (PatApplication.getSyncState() != null) {
                            showInstrumentControls(getConnectionState(), true);
                        }
                    } else if (entry != null) {
                        if (PatApplication.getSyncState().getName().startsWith("1.0")
                                && entry.definition.contains("F;8;4;")) {
                            showNotice(getString(R.string.erro_delta_hw1_no_current_support),
                                    getString(R.string.alert_title));
                            return;
                        }
                        sendCustomAutotest(applianceId, checkbox, shortCode, customerId, applianceIdCode, testId, entry);
                        ApplianceTest.save(new ApplianceTest(currentElement.getTreeGuid(), applianceId, checkbox, shortCode,
                                customerId, retestPeriod, testId, instrumentId), getApplicationContext());
                        if (PatApplication.getSyncState() != null) {
                            showInstrumentControls(getConnectionState(), true);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainPagerActivity activity = MainPagerActivity.this;
                                activity.showNotice(activity.getString(R.string.warnng_no_scortcode_or_custom_selected),
                                        MainPagerActivity.this.getString(R.string.alert_title));
                            }
                        });
                    }
                }
                if (PatApplication.getSyncState().getStatus() == 22) {
                    if (getSelectedElement().getStructureObject().getBaseObjectId() != 54) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainPagerActivity activity = MainPagerActivity.this;
                                activity.showNotice(String.format(activity.getString(R.string.wrong_instrument_connected),
                                        "MI3309"), MainPagerActivity.this.getString(R.string.alert_title));
                            }
                        });
                        return;
                    }
                    if (!shortCode.equals("0") && !shortCode.equals("000") && !shortCode.isEmpty()) {
                        int shortCodeNumber;
                        try {
                            // Letters are stripped before parsing: "A52" gives 52, while "ABC"
                            // leaves "" and the NumberFormatException turns it into 0.
                            shortCodeNumber = Integer.parseInt(shortCode.replaceAll("[a-zA-Z]", ""));
                        } catch (NumberFormatException e) {
                            Log.e(logTag, "Error converting shortcode to int. <" + shortCode + ">");
                            shortCodeNumber = 0;
                        }
                        // On "-UK" firmware the chosen dialog button sets the welding flag; codes
                        // outside 50 to 58 start at once without welding. Only the WELDING button
                        // opens the instrument controls afterwards.
                        if (InterLayerBase.getLastInstrument().getSwVersion().endsWith("-UK")) {
                            // shortcodes 50-58 can mean either welding or appliance test
                            if (shortCodeNumber >= 50 && shortCodeNumber <= 58) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                AlertDialog.Builder configured = builder.setMessage(R.string.welding_or_appliance_shortcode)
                                        .setTitle(R.string.welding_or_appliance_shortcode_title)
                                        .setCancelable(true);
                                configured.setPositiveButton("WELDING", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainPagerActivity.startCustomAutotest(MainPagerActivity.this, applianceId, checkbox,
                                                shortCode, customerId, serialNumber, applianceClass, applianceType,
                                                supplyType, applianceCategory, autotestId, testingTime, applianceIdCode,
                                                testId, true);
                                        ApplianceTest.save(new ApplianceTest(MainPagerActivity.currentElement.getTreeGuid(),
                                                applianceId, checkbox, shortCode, customerId, retestPeriod, testId,
                                                instrumentId), MainPagerActivity.this.getApplicationContext());
                                        if (PatApplication.getSyncState() != null) {
                                            MainPagerActivity activity = MainPagerActivity.this;
                                            activity.showInstrumentControls(activity.getConnectionState(), true);
                                        }
                                    }
                                }).setNegativeButton("APPLIANCE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainPagerActivity.startCustomAutotest(MainPagerActivity.this, applianceId, checkbox,
                                                shortCode, customerId, serialNumber, applianceClass, applianceType,
                                                supplyType, applianceCategory, autotestId, testingTime, applianceIdCode,
                                                testId, false);
                                        ApplianceTest.save(new ApplianceTest(MainPagerActivity.currentElement.getTreeGuid(),
                                                applianceId, checkbox, shortCode, customerId, retestPeriod, testId,
                                                instrumentId), MainPagerActivity.this.getApplicationContext());
                                    }
                                });
                                builder.create().show();
                            } else {
                                startCustomAutotestNow(applianceId, checkbox, shortCode, customerId, serialNumber,
                                        applianceClass, applianceType, supplyType, applianceCategory, autotestId,
                                        testingTime, applianceIdCode, testId, false);
                                ApplianceTest.save(new ApplianceTest(currentElement.getTreeGuid(), applianceId, checkbox,
                                        shortCode, customerId, retestPeriod, testId, instrumentId), getApplicationContext());
                            }
                        } else {
                            // Elsewhere codes 50 to 58 start as welding, since welding is always
                            // true here: code 55 gives true, code 12 gives false.
                            startCustomAutotestNow(applianceId, checkbox, shortCode, customerId, serialNumber,
                                    applianceClass, applianceType, supplyType, applianceCategory, autotestId,
                                    testingTime, applianceIdCode, testId,
                                    shortCodeNumber < 50 || shortCodeNumber > 58 ? false : welding);
                            ApplianceTest.save(new ApplianceTest(currentElement.getTreeGuid(), applianceId, checkbox,
                                    shortCode, customerId, retestPeriod, testId, instrumentId), getApplicationContext());
                        }
                    } else {
                        // With no short code the project's custom entry is used first; failing
                        // that, parameter 320's first raw value becomes the definition. If
                        // parameter 320 is set but its value is empty, nothing starts and no
                        // notice appears.
                        if (entry != null) {
                            startSigmaCustomAutotest(applianceId, checkbox, shortCode, customerId, applianceIdCode,
                                    testId, entry, serialNumber, applianceClass, applianceType, supplyType,
                                    applianceCategory, autotestId, testingTime);
                            ApplianceTest.save(new ApplianceTest(currentElement.getTreeGuid(), applianceId, checkbox,
                                    shortCode, customerId, retestPeriod, testId, instrumentId), getApplicationContext());
                            return;
                        }
                        if (currentElement.getStructureObject().getStructureParameters().getById(320).isSet()) {
                            AutotestEntries parameterEntry = new AutotestEntries();
                            if ((parameterEntry.definition = ((DataValue) currentElement.getStructureObject()
                                    .getStructureParameters().getById(320).getValues().get(0)).getRawValue())
                                    .length() > 0) {
                                startSigmaCustomAutotest(applianceId, checkbox, shortCode, customerId, applianceIdCode,
                                        testId, parameterEntry, serialNumber, applianceClass, applianceType, supplyType,
                                        applianceCategory, autotestId, testingTime);
                                ApplianceTest.save(new ApplianceTest(currentElement.getTreeGuid(), applianceId, checkbox,
                                        shortCode, customerId, retestPeriod, testId, instrumentId),
                                        getApplicationContext());
                                return;
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainPagerActivity activity = MainPagerActivity.this;
                                    activity.showNotice(activity.getString(R.string.warnng_no_scortcode_or_custom_selected),
                                            MainPagerActivity.this.getString(R.string.alert_title));
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public final void startCustomAutotestNow(String checkBoxPref, String selectedBur, String shortCodeValue,
            String objectIdPref, String appId, String serialNumberPref, String nameSurnamePref,
            String contractInfoPref, String comentPref, String filterPref, String measurementCategory,
            int selectedTest, int objectIdDelta, boolean welding) {
        // Unlike startSigmaCustomAutotest, the command is built before the delay. ESC goes out
        // first, the command 1000 ms later, then the instrument controls open when a sync protocol
        // exists.
        String command = InterLayerBase.getLastInstrument().getSwVersion().endsWith("-NZ1")
                ? SigmaProtocol.buildApplianceRecord(checkBoxPref, selectedBur, shortCodeValue, objectIdPref,
                        selectedTest, objectIdDelta, appId, serialNumberPref, nameSurnamePref, contractInfoPref,
                        comentPref, filterPref, measurementCategory, welding)
                : SigmaProtocol.buildApplianceRecord(checkBoxPref, selectedBur, shortCodeValue, objectIdPref,
                        selectedTest, objectIdDelta, appId, appId, nameSurnamePref, contractInfoPref, comentPref,
                        filterPref, measurementCategory, welding);
        // stop any running operation first
        bluetoothService.sendText(ControlFragment.KeyCommand.ESC.getCommand());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainPagerActivity.bluetoothService.sendText(command);
                if (PatApplication.getSyncState() != null) {
                    MainPagerActivity activity = MainPagerActivity.this;
                    activity.showInstrumentControls(activity.getConnectionState(), true);
                }
            }
        }, 1000L);
    }

    public final void startAutotestWithCheck(String applianceId, String checkbox, String shortCode, String customerId,
            String retestPeriod, String serialNumber, String applianceClass, String applianceType, String supplyType,
            String applianceCategory, String autotestId, String testingTime, int applianceIdCode) {
        // Activation is checked against the sync protocol's model. An unactivated instrument gets
        // the demo dialog and the autotest still starts when the ten-second timer ends. Any
        // exception, including one from a null sync protocol, is printed and nothing starts.
        try {
            if (SerialValidator.isActivated(getApplicationContext(), PatApplication.getSyncState().getModel())) {
                startAutotestNow(applianceId, checkbox, shortCode, customerId, retestPeriod, serialNumber,
                        applianceClass, applianceType, supplyType, applianceCategory, autotestId, testingTime,
                        applianceIdCode);
                return;
            }
            showDemoExpired();
            new CountDownTimer(10000L, 1000L) {
                @Override
                public void onFinish() {
                    MainPagerActivity.startAutotest(MainPagerActivity.this, applianceId, checkbox, shortCode,
                            customerId, retestPeriod, serialNumber, applianceClass, applianceType, supplyType,
                            applianceCategory, autotestId, testingTime, applianceIdCode);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void showEditDialog(StructureResultHelper element) {
        // The project is marked changed as soon as the dialog opens, before any edit is made,
        // which also shows the change icon.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment fragment = EditNameDialog.newInstance();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("element_edit_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.setTransition(4097);
        ft.addToBackStack(null);
        fragment.show(ft, "element_edit_dialog");
        markProjectChanged();
    }

    /**
     * Show notice dialog, or keep it for later when the activity is not resumed
     */
    @Override
    public void showNotice(String message, String title) {
        // Every notice is logged at error level. While paused it is stored in PatApplication, and
        // onPostResume later shows only its message through Dialogs.showInfo; the title is not
        // shown there.
        Log.e(LogTag.getLogTag(), message != null ? message : "null");
        if (resumed) {
            Dialogs.showAlert(title, message, this);
            PatApplication.setPendingNotice(false, null, null);
            return;
        }
        PatApplication.setPendingNotice(true, message, title);
    }

    /**
     * Send command to instrument
     */
    public void sendCommand(String message) {
        // No connection check here; the BT_CONTROL_COMMAND case checks the service state before
        // calling it.
        bluetoothService.sendText(message);
    }

    public void showElementList(int objectId) {
        // Removes any earlier list dialog before showing the one for this object id.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment fragment = ElementListDialog.newInstance(objectId);
        Fragment prev = getSupportFragmentManager().findFragmentByTag("element_list_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.setTransition(4097);
        ft.addToBackStack(null);
        fragment.show(ft, "element_list_dialog");
    }

    /**
     * Mark open project as changed
     */
    public final void markProjectChanged() {
        // Requires an active project. saveChanges here only refreshes the action-bar change icon.
        InterLayerBase.getActiveProject().set_projectHasChanged(true);
        saveChanges();
    }

    public final void showInstrumentInfo() {
        // Only the first measurement's instrument is shown; an element without measurements or
        // without an instrument on the first one gets a warning.
        if (currentElement.getStructureMeasurements() != null && currentElement.getStructureMeasurements().size() > 0
                && currentElement.getStructureMeasurements().get(0).getStructureInstrument() != null) {
            Dialogs.showDialog("Info", currentElement.getStructureMeasurements().get(0).getStructureInstrument().toDialogString(),
                    this);
            return;
        }
        Dialogs.showWarning(this, getString(R.string.instrument_info_missing));
    }

    public final void showRemoteControls() {
        // Requires the service to be connected and a sync protocol that reports ready; otherwise
        // one of two notices tells which is not met.
        if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
            showNotice(getString(R.string.not_connected), getString(R.string.alert_title));
            return;
        }
        if (PatApplication.getSyncState() != null && PatApplication.getSyncState().isReady()) {
            showInstrumentControls(getConnectionState(), true);
            return;
        }
        showNotice(getString(R.string.doesnt_support_remote_controls), getString(R.string.alert_title));
    }

    /**
     * Replaces any earlier controls fragment; executePendingTransactions attaches the new one
     * before this method returns.
     */
    public void showInstrumentControls(InstrumentDetector state, boolean connected) {
        // don't show after save activity result to prevent crash
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("instrument_controls_fragment");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.add(ControlFragment.newInstance(state, connected, false), "instrument_controls_fragment");
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 2002 to 2005 return from the comment, photo, video and audio attachments. Each
        // result goes to the selected element, marks the project changed and posts SAVE_PROJECT,
        // whatever the resultCode was.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) {
            AttachmentLauncher.onCommentResult(resultCode, data, this, getSelectedElement());
            markProjectChanged();
            BtEvent ev = new BtEvent();
            ev.setType(BtEventType.SAVE_PROJECT);
            EventBus.getDefault().post(ev);
        }
        if (requestCode == 2003) {
            AttachmentLauncher.onPhotoResult(resultCode, this, getSelectedElement());
            markProjectChanged();
            BtEvent ev = new BtEvent();
            ev.setType(BtEventType.SAVE_PROJECT);
            EventBus.getDefault().post(ev);
        }
        if (requestCode == 2005) {
            AttachmentLauncher.onVideoResult(resultCode, data, this, getSelectedElement());
            markProjectChanged();
            BtEvent ev = new BtEvent();
            ev.setType(BtEventType.SAVE_PROJECT);
            EventBus.getDefault().post(ev);
        }
        if (requestCode == 2004) {
            AttachmentLauncher.onAudioResult(resultCode, data, this, getSelectedElement());
            markProjectChanged();
            BtEvent ev = new BtEvent();
            ev.setType(BtEventType.SAVE_PROJECT);
            EventBus.getDefault().post(ev);
        }
        // Code 102 is the enable request from checkBluetoothEnabled; declining it closes the
        // activity.
        if (requestCode == 102 && resultCode != RESULT_OK) {
            Log.e(logTag, "BT not enabled");
            Toast.makeText(getApplicationContext(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Code 101 is the device list. The picked address is saved as lastDevice for
        // connectToLastDevice and reconnectCancelled is cleared; the two connect flags come from
        // the oldbtconnectionmethod and securebtconnectionmethod settings. An invalid address is
        // reported in a toast.
        if (requestCode == 101) {
            boolean secure = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("oldbtconnectionmethod", false);
            boolean insecure = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("securebtconnectionmethod", false);
            if (resultCode == RESULT_OK) {
                String address = data.getExtras().getString(DeviceListActivity.deviceAddressExtra);
                try {
                    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                    preferences.edit().putString("lastDevice", remoteDevice.getAddress()).commit();
                    reconnectCancelled = false;
                    if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                        bluetoothService.connect(remoteDevice, secure, insecure);
                    }
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getApplicationContext(), "Selected BT device is not valid. MSG:" + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
        // Code 8 is a scanner result: a format other than QR_CODE, or a cancel, shows the
        // no-results toast.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                if (!data.getStringExtra("SCAN_RESULT_FORMAT").contains("QR_CODE")) {
                    showNoResults();
                    return;
                }
                handleScannedQr(contents);
            } else if (resultCode == RESULT_CANCELED) {
                showNoResults();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns to page 0 and asks about exiting only from there; the clipboard is
        // cleared on every press.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else {
            confirmExit();
        }
        PatApplication.getInstance().clearClipboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so breadcrumb work started later has a container.
        disposables = new CompositeDisposable();
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.simple_tabs);
        breadCrumbs = (BreadCrumbView) findViewById(R.id.breadcrumbs);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Assigned before anything in this activity reads the static preferences.
        preferences = getSharedPreferences("apat", MODE_PRIVATE);
        // The standalone tree fragment exists only in some layouts; its presence picks
        // DetailPagerAdapter and is recorded in PatApplication.
        if (findViewById(R.id.standalone_tree_fragment) != null) {
            treeAdapter = new DetailPagerAdapter(getSupportFragmentManager());
            PatApplication.setStandaloneTree(true);
        } else {
            treeAdapter = new TreePagerAdapter(getSupportFragmentManager());
            PatApplication.setStandaloneTree(false);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(treeAdapter);
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setupActionBar();
        connectedStatusText = (TextView) findViewById(R.id.connected_status_text);
        // The four quick-action items share the ids compared in the click listener below; the
        // controls item has an empty title.
        ActionItem connectItem = new ActionItem(reconnectMenuId, getString(R.string.reconnect),
                getResources().getDrawable(R.drawable.ic_action_communication));
        ActionItem disconnectItem = new ActionItem(disconnectMenuId, getString(R.string.disconnect),
                getResources().getDrawable(R.drawable.ic_action_communication));
        ActionItem scanItem = new ActionItem(scanMenuId, getString(R.string.scan),
                getResources().getDrawable(R.drawable.ic_action_communication));
        ActionItem controlsItem = new ActionItem(controlsMenuId, "",
                getResources().getDrawable(R.drawable.ic_hardware_gamepad));
        QuickAction quickAction = new QuickAction(this);
        quickAction.inflateLayout(R.layout.quickaction_bt);
        quickAction.addActionItem(scanItem);
        quickAction.addActionItem(connectItem);
        quickAction.addActionItem(disconnectItem);
        quickAction.addActionItem(controlsItem);
        // setup the action item click listener
        quickAction.setListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                if (actionId == getReconnectMenuId(MainPagerActivity.this)) {
                    BtEvent ev = new BtEvent();
                    ev.setType(BtEventType.BT_RECONNECT);
                    EventBus.getDefault().post(ev);
                }
                if (actionId == getDisconnectMenuId(MainPagerActivity.this)) {
                    BtEvent ev = new BtEvent();
                    ev.setType(BtEventType.BT_DISCONNECT);
                    EventBus.getDefault().post(ev);
                }
                if (actionId == getScanMenuId(MainPagerActivity.this)) {
                    MainPagerActivity.userStoppedConnection = false;
                    Intent serverIntent = new Intent(MainPagerActivity.this, DeviceListActivity.class);
                    serverIntent.putExtra("location explanation",
                            MainPagerActivity.this.getString(R.string.explanation_discovery));
                    serverIntent.putExtra("permission explanation",
                            MainPagerActivity.this.getString(R.string.permission_explanation));
                    MainPagerActivity.this.startActivityForResult(serverIntent, 101);
                }
                if (actionId == getControlsMenuId(MainPagerActivity.this)) {
                    BtEvent ev = new BtEvent();
                    ev.setType(BtEventType.BT_SHOW_REMOTE_CONTROLS);
                    EventBus.getDefault().post(ev);
                }
            }
        });
        logoImage = (ImageView) findViewById(R.id.melnerixSign);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.showAtAnchor(v, false);
                quickAction.setAnimationMode(4);
            }
        });
        // If the adapter is null, then Bluetooth is not supported
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Without an adapter onCreate ends here, so initConnection and the breadcrumb setup
            // are skipped and bluetoothService keeps whatever value it already had.
            Toast.makeText(getApplicationContext(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return;
        }
        initConnection(savedInstanceState);
        BreadCrumbView view = breadCrumbs;
        if (view != null) {
            view.setRootDescription("");
        }
        BreadCrumbView listenerView = breadCrumbs;
        if (listenerView != null) {
            listenerView.setListener(new BreadCrumbView.Listener() {
                @Override
                public void onItemSelected(BreadCrumbView.Item item) {
                    // A breadcrumb tap posts TREE_MOVE_TO_ELEMENT_WITH_GUID with the item's guid
                    // and position 0.
                    if (item != null) {
                        BtEvent ev = new BtEvent();
                        ev.setType(BtEventType.TREE_MOVE_TO_ELEMENT_WITH_GUID);
                        ev.setData(item.getGuid());
                        ev.position = 0;
                        EventBus.getDefault().post(ev);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is always inflated. With DetailPagerAdapter the tree menu is always added,
        // the develop variant under FeatureFlags.debugMode, plus attachments on page 1; with
        // TreePagerAdapter page 0 gets the tree menu, page 2 attachments and page 1 nothing more.
        getMenuInflater().inflate(R.menu.mmo_activity_action_menu, menu);
        MenuInflater menuInflater = getMenuInflater();
        ViewPager viewPager = pager;
        if (viewPager != null) {
            if (viewPager.getAdapter() instanceof DetailPagerAdapter) {
                if (FeatureFlags.debugMode) {
                    menuInflater.inflate(R.menu.mmo_tree_action_menu_develop, menu);
                } else {
                    menuInflater.inflate(R.menu.mmo_tree_action_menu, menu);
                }
                if (pager.getCurrentItem() == 1) {
                    menuInflater.inflate(R.menu.mmo_atachments_action_menu, menu);
                }
            } else {
                int currentItem = pager.getCurrentItem();
                if (currentItem != 0) {
                    if (currentItem == 2) {
                        menuInflater.inflate(R.menu.mmo_atachments_action_menu, menu);
                    }
                } else if (FeatureFlags.debugMode) {
                    menuInflater.inflate(R.menu.mmo_tree_action_menu_develop, menu);
                } else {
                    menuInflater.inflate(R.menu.mmo_tree_action_menu, menu);
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels breadcrumb work that has not finished.
        disposables.dispose();
        EventBus.getDefault().unregister(this);
        BluetoothService service = bluetoothService;
        // A connected service is left running and referenced; only an unconnected one is
        // disconnected and cleared.
        if (service != null && service.getState() != BluetoothService.STATE_CONNECTED) {
            // Stop the Bluetooth services
            bluetoothService.disconnectByRequest();
            bluetoothService = null;
        }
        logoImage.setOnClickListener(null);
        if (breadCrumbs != null) {
            breadCrumbs.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusMessage message) {
        // Messages of type 2 are ignored. A starting message shows the small progress dialog; any
        // other posts its dismissal 100 ms later on a new main-thread Handler.
        if (message.type == 2) {
            message.isStarting();
            return;
        }
        boolean startNow = message.isStarting();
        Log.i("EVENT PROGRESS ", message.toString());
        if (startNow) {
            showSmallProgress(getString(R.string.wait_please));
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainPagerActivity.this.dismissSmallProgress();
            }
        }, 100L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two connect flags are read from the default settings before dispatch. Items that do
        // not return true, such as connect_to_last, project_company_edit and the print tests, fall
        // through to return false.
        boolean secure = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("oldbtconnectionmethod", false);
        boolean insecure = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("securebtconnectionmethod", false);
        if (item.getItemId() == R.id.scan) {
            if (debugEnabled) {
                Log.d(logTag, "MENU BUTTON > Scan");
            }
            userStoppedConnection = false;
            startActivityForResult(new Intent(this, DeviceListActivity.class), 101);
            return true;
        }
        if (item.getItemId() == R.id.connect_to_last) {
            if (debugEnabled) {
                Log.d(logTag, "MENU BUTTON > Connect to last pressed");
            }
            reconnectCancelled = false;
            userStoppedConnection = false;
            connectToLastDevice(secure, insecure);
        } else {
            if (item.getItemId() == R.id.dissconect) {
                if (debugEnabled) {
                    Log.d(logTag, "MENU BUTTON > Disconnect button pressed");
                }
                // Unlike the BT_DISCONNECT event, this path sets both flags and stores a status -1
                // detector, which replaces connectionState without a toast and keeps the current
                // sync protocol.
                reconnectCancelled = true;
                userStoppedConnection = true;
                onInstrumentConnected(new InstrumentDetector(-1, null));
                bluetoothService.disconnectByRequest();
                return true;
            }
            if (item.getItemId() == R.id.settings) {
                if (debugEnabled) {
                    Log.d(logTag, "MENU BUTTON > Settings button pressed");
                }
                startActivity(new Intent(this, PrefsActivity.class));
                return true;
            }
            if (item.getItemId() == R.id.menu_bt_show_instrument_controls) {
                showRemoteControls();
                return true;
            }
            if (item.getItemId() == R.id.project_company_edit) {
                startActivity(new Intent(this, CompanyReportActivity.class));
            } else {
                if (item.getItemId() == R.id.send_debug_log) {
                    if (debugEnabled) {
                        Log.d(logTag, "MENU BUTTON > Send debug");
                    }
                    DebugLog.sendLog(this);
                    return true;
                }
                // This class's own BtEvent handler has no case for the simulation events, so it
                // leaves them alone.
                if (item.getItemId() == R.id.sigma_download_simulate) {
                    if (debugEnabled) {
                        Log.d(logTag, "MENU BUTTON > Simulate sigma");
                    }
                    BtEvent ev = new BtEvent();
                    ev.setType(BtEventType.SIGMA_DOWNLOAD_SIMULATE_ELEMENTS);
                    EventBus.getDefault().post(ev);
                    return true;
                }
                if (item.getItemId() == R.id.delta_download_simulate) {
                    if (debugEnabled) {
                        Log.d(logTag, "MENU BUTTON > Simulate delta");
                    }
                    BtEvent ev = new BtEvent();
                    ev.setType(BtEventType.DELTA_DOWNLOAD_SIMULATE_ELEMENTS);
                    EventBus.getDefault().post(ev);
                    return true;
                }
                if (item.getItemId() == R.id.upcoming_retest_module) {
                    if (debugEnabled) {
                        Log.d(logTag, "MENU BUTTON > Upcomming retest module");
                    }
                    if (InterLayerBase.getActiveProject() != null) {
                        showRetestModule();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.open_project_toast),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // The print tests post fixed PRINTBUF texts shaped like an instrument reply, with
                // four semicolon-separated fields and hex in the last one, to the same handler as
                // real instrument labels.
                if (item.getItemId() == R.id.print_test) {
                    BtEvent ev = new BtEvent();
                    ev.setData("PRINTBUF;4;5;713332300D0A53330D0A4F4E2C440D0A4A460D0A6A3133360D0A574E0D0A4431300D0A5A540D0A4E0D0A0D0A513738302C32300D0A49382C312C3030310D0A41302C3337302C302C322C312C312C4E2C22202D202D2043454E545245204341424C452048455245202D202D20220D0A5831302C3430382C322C3331302C3433330D0A4131352C3431322C302C332C312C312C4E2C2254455354454420544F2041532F4E5A532033373630220D0A4132302C3433372C302C322C312C312C4E2C225445535420444154453A220D0A4131352C3435352C302C322C312C312C4E2C2231372F30362F32303134220D0A413136302C3433372C302C322C312C312C4E2C2252455445535420444154453A220D0A413136302C3435352C302C322C312C312C4E2C2231372F30392F32303134220D0A4132302C3437392C302C322C312C312C4E2C22555345523A220D0A413130302C3437392C302C322C312C312C4E2C2253494D4F4E20504C45535445220D0A4132302C3530332C302C332C312C312C4E2C2254455354205354415455533A220D0A413230302C3530332C302C332C312C312C4E2C2250415353220D0A5831302C3433332C322C3135302C3437330D0A583135302C3433332C322C3331302C3437330D0A5831302C3437332C322C3331302C3532350D0A4C4F31302C3439372C3330302C320D0A4131302C3533322C302C322C312C312C4E2C22434F53544F4D2057454C4C44494E220D0A6231302C3535332C512C6D322C73332C654C2C69412C642C2256332F35343A434F53544F4D2057454C4C44494E3A465245455A455238373736363534343A4C4F434154494F4E203536373737363A53494D4F4E20504C455354454E4A413A5349544520363635343332313233323A5349544520363635343332313233323A3A3A3A3A3A2F413A303A49353232313331303236323131313131313131303031313231323131323141313131313A302F443A3137303632303134313335353A30332F463A35313A303A302F463A3136303A303A303A302E3130202F463A3135303A303A303A2433453139392E39204D2F463A3135313A303A303A2433453139392E39204D2F463A3135323A303A303A2433453139392E39204D2F463A3135333A303A303A24334531392E3939204D2F463A3135343A303A303A302E303020254D2F463A3135353A303A303A302E303620254D2F463A3135363A303A303A302E303020254D2F463A3135373A303A303A302E3520562550254125433A302E3320562552254D25533A302E3520562550254125433A302E3320562552254D25532F463A3135383A303A303A302E303720254D2F463A3135393A303A303A302E303020254B573A302E303020254B56413A302E303020254B2556254125523A302E3030202F220D0A474731302C31302C22637573746C6F676F220D0A50310D0A");
                    ev.setType(BtEventType.BT_PRINT_QR_LABEL_FROM_INSTRUMENT);
                    EventBus.getDefault().post(ev);
                } else if (item.getItemId() == R.id.print_test2) {
                    BtEvent ev = new BtEvent();
                    ev.setData("PRINTBUF;4;5;713332300D0A53330D0A4F4E2C440D0A4A460D0A6A3133360D0A574E0D0A4431300D0A5A540D0A4E0D0A0D0A513738302C32300D0A49382C312C3030310D0A41302C3337302C302C322C312C312C4E2C22202D202D2043454E545245204341424C452048455245202D202D20220D0A5831302C3430382C322C3331302C3433330D0A4131352C3431322C302C332C312C312C4E2C2254455354454420544F2041532F4E5A532033373630220D0A4132302C3433372C302C322C312C312C4E2C225445535420444154453A220D0A4131352C3435352C302C322C312C312C4E2C2231372F30362F32303134220D0A413136302C3433372C302C322C312C312C4E2C2252455445535420444154453A220D0A413136302C3435352C302C322C312C312C4E2C2231372F30392F32303134220D0A4132302C3437392C302C322C312C312C4E2C22555345523A220D0A413130302C3437392C302C322C312C312C4E2C2253494D4F4E20504C45535445220D0A4132302C3530332C302C332C312C312C4E2C2254455354205354415455533A220D0A413230302C3530332C302C332C312C312C4E2C2250415353220D0A5831302C3433332C322C3135302C3437330D0A583135302C3433332C322C3331302C3437330D0A5831302C3437332C322C3331302C3532350D0A4C4F31302C3439372C3330302C320D0A4131302C3533322C302C322C312C312C4E2C22434F53544F4D2057454C4C44494E220D0A6231302C3535332C512C6D322C73332C654C2C69412C642C2256332F35343A434F53544F4D2057454C4C44494E3A465245455A455238373736363534343A4C4F434154494F4E203536373737363A53494D4F4E20504C455354454E4A413A5349544520363635343332313233323A5349544520363635343332313233323A3A3A3A3A3A2F413A303A49353232313331303236323131313131313131303031313231323131323141313131313A302F443A3137303632303134313335353A30332F463A35313A303A302F463A3136303A303A303A302E3130202F463A3135303A303A303A2433453139392E39204D2F463A3135313A303A303A2433453139392E39204D2F463A3135323A303A303A2433453139392E39204D2F463A3135333A303A303A24334531392E3939204D2F463A3135343A303A303A302E303020254D2F463A3135353A303A303A302E303620254D2F463A3135363A303A303A302E303020254D2F463A3135373A303A303A302E3520562550254125433A302E3320562552254D25533A302E3520562550254125433A302E3320562552254D25532F463A3135383A303A303A302E303720254D2F463A3135393A303A303A302E303020254B573A302E303020254B56413A302E303020254B2556254125523A302E3030202F220D0A474731302C31302C22637573746C6F676F220D0A50310D0A713332300D0A53330D0A4F4E2C440D0A4A460D0A6A3133360D0A574E0D0A4431300D0A5A540D0A4E0D0A0D0A513738302C32300D0A49382C312C3030310D0A41302C3337302C302C322C312C312C4E2C22202D202D2043454E545245204341424C452048455245202D202D20220D0A5831302C3430382C322C3331302C3433330D0A4131352C3431322C302C332C312C312C4E2C2254455354454420544F2041532F4E5A532033373630220D0A4132302C3433372C302C322C312C312C4E2C225445535420444154453A220D0A4131352C3435352C302C322C312C312C4E2C2231372F30362F32303134220D0A413136302C3433372C302C322C312C312C4E2C2252455445535420444154453A220D0A413136302C3435352C302C322C312C312C4E2C2231372F30392F32303134220D0A4132302C3437392C302C322C312C312C4E2C22555345523A220D0A413130302C3437392C302C322C312C312C4E2C2253494D4F4E20504C45535445220D0A4132302C3530332C302C332C312C312C4E2C2254455354205354415455533A220D0A413230302C3530332C302C332C312C312C4E2C2250415353220D0A5831302C3433332C322C3135302C3437330D0A583135302C3433332C322C3331302C3437330D0A5831302C3437332C322C3331302C3532350D0A4C4F31302C3439372C3330302C320D0A4131302C3533322C302C322C312C312C4E2C22434F53544F4D2057454C4C44494E220D0A6231302C3535332C512C6D322C73332C654C2C69412C642C2256332F35343A434F53544F4D2057454C4C44494E3A465245455A455238373736363534343A4C4F434154494F4E203536373737363A53494D4F4E20504C455354454E4A413A5349544520363635343332313233323A5349544520363635343332313233323A3A3A3A3A3A2F413A303A49353232313331303236323131313131313131303031313231323131323141313131313A302F443A3137303632303134313335353A30332F463A35313A303A302F463A3136303A303A303A302E3130202F463A3135303A303A303A2433453139392E39204D2F463A3135313A303A303A2433453139392E39204D2F463A3135323A303A303A2433453139392E39204D2F463A3135333A303A303A24334531392E3939204D2F463A3135343A303A303A302E303020254D2F463A3135353A303A303A302E303620254D2F463A3135363A303A303A302E303020254D2F463A3135373A303A303A302E3520562550254125433A302E3320562552254D25533A302E3520562550254125433A302E3320562552254D25532F463A3135383A303A303A302E303720254D2F463A3135393A303A303A302E303020254B573A302E303020254B56413A302E303020254B2556254125523A302E3030202F220D0A474731302C31302C22637573746C6F676F220D0A50310D0A");
                    ev.setType(BtEventType.BT_PRINT_QR_LABEL_FROM_INSTRUMENT);
                    EventBus.getDefault().post(ev);
                } else if (item.getItemId() == R.id.print_test_fail1) {
                    BtEvent ev = new BtEvent();
                    ev.setData("PRINTBUF;4;5;713332300D0A53330D0A4F4E2C440D0A4A460D0A6A3133360D0A574E0D0A4431300D0A5A540D0A4E0D0A0D0A513738302C32300D0A49382C312C3030310D0A41302C3337302C302C322C312C312C4E2C22202D202D2043454E545245204341424C452048455245202D202D20220D0A5831302C3430382C322C3331302C3433330D0A4131352C3431322C302C332C312C312C4E2C2254455354454420544F2041532F4E5A532033373630220D0A4132302C3433372C302C322C312C312C4E2C225445535420444154453A220D0A4131352C3435352C302C322C312C312C4E2C2231372F30362F32303134220D0A413136302C3433372C302C322C312C312C4E2C2252455445535420444154453A220D0A413136302C3435352C302C322C312C312C4E2C2231372F30392F32303134220D0A4132302C3437392C302C322C312C312C4E2C22555345523A220D0A413130302C3437392C302C322C312C312C4E2C2253494D4F4E20504C45535445220D0A4132302C3530332C302C332C312C312C4E2C2254455354205354415455533A220D0A413230302C3530332C302C332C312C312C4E2C2250415353220D0A5831302C3433332C322C3135302C3437330D0A583135302C3433332C322C3331302C3437330D0A5831302C3437332C322C3331302C3532350D0A4C4F31302C3439372C3330302C320D0A4131302C3533322C302C322C312C312C4E2C22434F53544F4D2057454C4C44494E220D0A6231302C3535332C512C6D322C73332C654C2C69412C642C2256332F35343A434F53544F4D2057454C4C44494E3A465245455A455238373736363534343A4C4F434154494F4E203536373737363A53494D4F4E20504C455354454E4A413A5349544520363635343332313233323A5349544520363635343332313233323A3A3A3A3A3A2F413A303A49353232313331303236323131313131313131303031313231323131323141313131313A302F443A3137303632303134313335353A30332F463A35313A303A302F463A3136303A303A303A302E3130202F463A3135303A303A303A2433453139392E39204D2F463A3135313A303A303A2433453139392E39204D2F463A3135323A303A303A2433453139392E39204D2F463A3135333A303A303A24334531392E3939204D2F463A3135343A303A303A302E303020254D2F463A3135353A303A303A302E303620254D2F463A3135363A303A303A302E303020254D2F463A3135373A303A303A302E3520562550254125433A302E3320562552254D25533A302E3520562550254125433A302E3320562552254D25532F463A3135383A303A303A302E303720254D2F463A3135393A303A323A302E303020254B573A302E303020254B56413A302E303020254B2556254125523A302E3030202F220D0A474731302C31302C22637573746C6F676F220D0A5031");
                    ev.setType(BtEventType.BT_PRINT_QR_LABEL_FROM_INSTRUMENT);
                    EventBus.getDefault().post(ev);
                } else if (item.getItemId() == R.id.print_test_fail2) {
                    BtEvent ev = new BtEvent();
                    ev.setData("PRINTBUF;4;5;713332300D0A53330D0A4F4E2C440D0A4A460D0A6A3133360D0A574E0D0A4431300D0A5A540D0A4E0D0A0D0A513738302C32300D0A49382C312C3030310D0A41302C3337302C302C322C312C312C4E2C22202D202D2043454E545245204341424C452048455245202D202D20220D0A5831302C3430382C322C3331302C3433330D0A4131352C3431322C302C332C312C312C4E2C2254455354454420544F2041532F4E5A532033373630220D0A4132302C3433372C302C322C312C312C4E2C225445535420444154453A220D0A4131352C3435352C302C322C312C312C4E2C2231372F30362F32303134220D0A413136302C3433372C302C322C312C312C4E2C2252455445535420444154453A220D0A413136302C3435352C302C322C312C312C4E2C2231372F30392F32303134220D0A4132302C3437392C302C322C312C312C4E2C22555345523A220D0A413130302C3437392C302C322C312C312C4E2C2253494D4F4E20504C45535445220D0A4132302C3530332C302C332C312C312C4E2C2254455354205354415455533A220D0A413230302C3530332C302C332C312C312C4E2C2250415353220D0A5831302C3433332C322C3135302C3437330D0A583135302C3433332C322C3331302C3437330D0A5831302C3437332C322C3331302C3532350D0A4C4F31302C3439372C3330302C320D0A4131302C3533322C302C322C312C312C4E2C22434F53544F4D2057454C4C44494E220D0A6231302C3535332C512C6D322C73332C654C2C69412C642C2256332F35343A434F53544F4D2057454C4C44494E3A465245455A455238373736363534343A4C4F434154494F4E203536373737363A53494D4F4E20504C455354454E4A413A5349544520363635343332313233323A5349544520363635343332313233323A3A3A3A3A3A2F413A303A49353232313331303236323131313131313131303031313231323131323141313131313A302F443A3137303632303134313335353A30332F463A35313A303A322F463A3136303A303A303A302E3130202F463A3135303A303A303A2433453139392E39204D2F463A3135313A303A303A2433453139392E39204D2F463A3135323A303A303A2433453139392E39204D2F463A3135333A303A303A24334531392E3939204D2F463A3135343A303A303A302E303020254D2F463A3135353A303A303A302E303620254D2F463A3135363A303A303A302E303020254D2F463A3135373A303A303A302E3520562550254125433A302E3320562552254D25533A302E3520562550254125433A302E3320562552254D25532F463A3135383A303A303A302E303720254D2F463A3135393A303A303A302E303020254B573A302E303020254B56413A302E303020254B2556254125523A302E3030202F220D0A474731302C31302C22637573746C6F676F220D0A50310D0A");
                    ev.setType(BtEventType.BT_PRINT_QR_LABEL_FROM_INSTRUMENT);
                    EventBus.getDefault().post(ev);
                } else if (item.getItemId() == R.id.print_able_qr) {
                    // Test print through AblePrinter with model code 4: a QR of a fixed test
                    // string is rendered and composed into an EuLabelRenderer label with
                    // placeholder text.
                    PrinterModel printerModel = PrinterModel.fromCode(4);
                    AblePrinter printer = new AblePrinter(printerModel, this, BluetoothAdapter.getDefaultAdapter());
                    Bitmap qrBitmap = QrCodeRenderer.render("ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:ABCDEFGHIJKLMNOPRSTUVZYXQ0123456789 $%*+- ./:",
                            202, ErrorCorrectionLevel.L, 2);
                    EuLabelRenderer labelRenderer = new EuLabelRenderer();
                    Bitmap labelBitmap = labelRenderer.compose(qrBitmap, "Code:1", "test", "test", "test", "test", "test");
                    if (FeatureFlags.debugMode) {
                        try {
                            // In debug mode the label is also saved as QR0.jpg in the app files
                            // directory; the index is always 0, so each run overwrites the same
                            // file.
                            String absolutePath = getFilesDir().getAbsolutePath();
                            Integer index = 0;
                            File file = new File(absolutePath, "QR" + index + ".jpg");
                            OutputStream stream = new FileOutputStream(file);
                            labelBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // If conversion fails, data stays null and is still handed to print.
                    byte[] data;
                    try {
                        labelRenderer.convert(labelBitmap);
                        data = labelRenderer.getBytes();
                    } catch (Exception e) {
                        Log.e(logTag, "Error creating EU label for able");
                        data = null;
                    }
                    PrinterHandler printerHandler = new PrinterHandler(this, printerModel);
                    BluetoothPrinter printJobHandler = new BluetoothPrinter(printerHandler, printerModel);
                    showPrintingProgress("", getApplicationContext().getString(R.string.printing), true);
                    printer.print(data, null, new PrinterConnector.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            MainPagerActivity.this.refresh();
                        }

                        @Override
                        public void onDisconnected() {
                            MainPagerActivity.this.refresh();
                        }

                        @Override
                        public void onError() {
                            MainPagerActivity.this.refresh();
                            MainPagerActivity activity = MainPagerActivity.this;
                            activity.showNotice(activity.getApplicationContext().getString(R.string.set_printer_error),
                                    MainPagerActivity.this.getApplicationContext()
                                            .getString(R.string.select_bt_printer_title));
                        }

                        @Override
                        public void onFinished() {
                        }
                    }, printJobHandler);
                } else if (item.getItemId() == R.id.clear_clipboard) {
                    PatApplication.getInstance().clearClipboard();
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // resumed goes false first, so dialog work from here on is deferred; the receiver
        // registered in onResume is unregistered.
        super.onPause();
        resumed = false;
        BluetoothReceiver receiver = bluetoothReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            bluetoothReceiver = null;
        }
    }

    @Override
    public void onPostResume() {
        // Runs the deferred work: a stored notice, the Bluetooth progress dismissal and the
        // progress dialogs. Because progressPending is shared by two dialogs, both refresh and
        // dismissSmallProgress run, and each clears the flag only when it finds its own dialog.
        super.onPostResume();
        resumed = true;
        PatApplication.onActivityResumed();
        PatApplication.PendingNotice notice = PatApplication.getPendingNotice();
        if (notice != null) {
            Dialogs.showInfo(notice.getMessage(), this);
            PatApplication.setPendingNotice(false, null, null);
        }
        if (progressdialogPendingBT) {
            dismissBtProgressDialog();
        }
        if (progressdialogPending) {
            ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("progress_dialog_fragment");
            if (fragment != null) {
                if (progressdialogDismissPending) {
                    fragment.dismiss();
                } else {
                    fragment.setCancelListener(this);
                }
            }
        }
        if (progressPending) {
            refresh();
            dismissSmallProgress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked, and every branch only logs. Code 2900 comes from
        // requestPermissions, while code 2 from checkBluetoothEnabled falls to the default case.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2900: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permissions", "Granted");
                } else {
                    Log.e("Permissions", "Denied");
                }
                return;
            }
            case 2909: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                } else {
                    Log.e("Permission", "Denied");
                }
                return;
            }
            case 2911: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Bluetooth Granted");
                } else {
                    Log.e("Permission", "Bluetooth Denied");
                }
            }
            break;
            case 2912: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Camera Granted");
                } else {
                    Log.e("Permission", "Camera Denied");
                }
            }
            break;
            case 2913: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Audio Granted");
                } else {
                    Log.e("Permission", "Audio Denied");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The breadcrumb is rebuilt from the static currentElement, which survives as long as the
        // process does; openedFile is the only value read from the bundle.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            setTitle2(openedFile = savedInstanceState.getString("openedFile"));
            updateBreadCrumb(currentElement);
        }
    }

    @Override
    public synchronized void onResume() {
        // Permissions are checked on every resume. A service in state 0 is started and the status
        // view set from its state, before the code below fetches the singleton again with this
        // activity's handler. The ACL receiver registered at the end is removed in onPause.
        super.onResume();
        if (debugEnabled) {
            Log.e(logTag, "+ ON RESUME +");
        }
        requestPermissions();
        BluetoothService service = bluetoothService;
        if (service != null) {
            if (service.getState() == 0) {
                bluetoothService.start();
            }
            setConnectionStatus(bluetoothService.getState());
        }
        ActivityHandler activityHandler = handler;
        if (activityHandler == null) {
            if (debugEnabled) {
                Log.e(logTag, "Restore - creating new handler");
            }
            handler = new ActivityHandler(this);
            bluetoothService = BluetoothService.getInstance(handler);
            bluetoothService.setLineTerminator("\r");
        } else {
            bluetoothService = BluetoothService.getInstance(activityHandler);
            bluetoothService.setLineTerminator("\r");
        }
        bluetoothReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the file path goes into the bundle; the selection and connection live in static
        // fields.
        super.onSaveInstanceState(outState);
        outState.putString("openedFile", openedFile);
    }

    @Override
    public void onStart() {
        // Bluetooth enablement is checked on every start, and connectionState is rebuilt from the
        // sync protocol's status with no response when a protocol exists.
        super.onStart();
        checkBluetoothEnabled();
        if (PatApplication.getSyncState() != null) {
            connectionState = new InstrumentDetector(PatApplication.getSyncState().getStatus(), null);
        }
    }

    /**
     * Upload selected elements
     */
    public final void uploadAppliances() {
        // Test if project open
        if (InterLayerBase.getActiveProject() == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.open_project_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // Requires a connected sync protocol and at least one checked item. On the worker only
        // items with base object id 54 add an upload string, and one that fails to build adds
        // null; the list goes out in one sendCommand and the returned count fills the finished
        // toast. The connection is closed after success and after failure.
        List uploads = new ArrayList<>();
        if (PatApplication.getSyncState().isConnected()) {
            AbstractCollection collection = selectedElements;
            if (collection != null && collection.size() > 0) {
                showMessage(getString(R.string.upload), getString(R.string.uploading_appliances), false);
                AsyncCaller.execute2(new AsyncCaller.Task() {
                    @Override
                    public Integer call() throws InstrumentException {
                        for (StructureResultHelper element
                                : (LinkedHashSet<StructureResultHelper>) MainPagerActivity.getSelectedElements(MainPagerActivity.this)) {
                            if (element.getBaseObjectId() == 54) {
                                String output;
                                try {
                                    output = element.getStructureObject().GetUploadStringSigma(false);
                                } catch (Exception e) {
                                    Log.e(MainPagerActivity.getLogTag(), "Error creating upload string: " + e.getMessage());
                                    output = null;
                                }
                                uploads.add(output);
                            }
                        }
                        return PatApplication.getSyncState().sendCommand(MainPagerActivity.bluetoothService, uploads);
                    }
                }, new AsyncCaller.Callback() {
                    @Override
                    public void onProgress(String message) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onResult((Integer) result);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.e(MainPagerActivity.getLogTag(), "Error uploading: " + exception.getMessage());
                        MainPagerActivity.this.refresh();
                        MainPagerActivity.this.showNotice(
                                MainPagerActivity.this.getString(R.string.not_connected_sigma_upload_error) + "\n "
                                        + exception.getMessage(),
                                MainPagerActivity.this.getString(R.string.error_uploading));
                        try {
                            PatApplication.getSyncState().disconnect(MainPagerActivity.bluetoothService);
                            return;
                        } catch (InstrumentException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    public void onResult(Integer result) {
                        MainPagerActivity.this.refresh();
                        Context applicationContext = MainPagerActivity.this.getApplicationContext();
                        String format = MainPagerActivity.this.getString(R.string.upload_appliances_finished);
                        Toast.makeText(applicationContext, String.format(format, result), Toast.LENGTH_LONG).show();
                        try {
                            PatApplication.getSyncState().disconnect(MainPagerActivity.bluetoothService);
                            return;
                        } catch (InstrumentException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                });
                return;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.nothing_selected_for_upload), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        showNotice(getString(R.string.uploading_not_supported), getString(R.string.Info));
    }

    @Override
    public HashSet getCheckedItems() {
        // Returns the same set that setSelectedItems stored.
        return selectedElements;
    }

    public final void showPrintingProgress(String title, String message, boolean cancelable) {
        // Uses the same tag as showMessage, so refresh dismisses either dialog. Cancelling here
        // posts DISMISS_PROGRESS_PRINTING_DIALOG instead of resetting the sync protocol, and
        // commit() is used, which unlike showMessage does not allow state loss.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(title, message, cancelable);
        fragment.setCancelListener(new ProgressDialogFragment.CancelListener() {
            @Override
            public void onCancel() {
                BtEvent ev = new BtEvent();
                ev.setType(BtEventType.DISMISS_PROGRESS_PRINTING_DIALOG);
                EventBus.getDefault().post(ev);
            }
        });
        ft.add(fragment, "progress_dialog_fragment");
        ft.commit();
    }

    /**
     * Show or hide the "project changed" icon in the action bar
     */
    @Override
    public void saveChanges() {
        // The click listener is set again on every call, and a click posts SAVE_PROJECT. The icon
        // is visible only while an active project reports changes.
        ImageView imageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.projectChangeIcon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtEvent ev = new BtEvent();
                ev.setType(BtEventType.SAVE_PROJECT);
                EventBus.getDefault().post(ev);
            }
        });
        if (InterLayerBase.getActiveProject() == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        if (InterLayerBase.getActiveProject().get_projectHasChanged()) {
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        imageView.setVisibility(View.GONE);
    }

    public void showSmallProgress(String message) {
        // Adds a new small progress fragment on each call; starting BusMessage events call it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(ProgressSmallDialogFragment.newInstance(message), "progress_dialog_fragment_small");
        ft.commit();
    }

    public final void showReconnectDialog() {
        // The maximum attempts come from "reconnect_atempts", defaulting to "5".
        DialogFragment fragment = ReconnectProgressDialogFragment.newInstance(Integer.valueOf(
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("reconnect_atempts", "5")));
        // The user cannot cancel it; commitAllowingStateLoss lets the handler show it even after
        // the state has been saved.
        fragment.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "progressdialogBT");
        ft.commitAllowingStateLoss();
    }

    public void showRetestModule() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("upcoming_retest_module");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.add(UpcomingRetestsFragment.newInstance(), "upcoming_retest_module");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public final void updateBtProgressCount(int attempts) {
        // Shows the remaining attempts: with the default "5" and 2 attempts made, the dialog
        // receives 3.
        ReconnectProgressDialogFragment fragment = (ReconnectProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("progressdialogBT");
        if (fragment != null) {
            fragment.updateMessage(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).getString("reconnect_atempts", "5")).intValue() - attempts);
        }
    }

    /**
     * Handles tree, bluetooth and printing events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BtEvent ev) {
        // secondLabel is assigned only in BT_PRINT_QR_LABEL; in BT_PRINT_QR_LABEL_FROM_INSTRUMENT
        // it is still null, so a single print there sends no second label.
        String secondLabel = null;
        switch (ev.getType()) {
            case BT_SHOW_REMOTE_CONTROLS:
                showRemoteControls();
                return;
            case BT_RECONNECT:
                if (bluetoothService != null) {
                    connectToLastDevice(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getBoolean("oldbtconnectionmethod", false),
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getBoolean("securebtconnectionmethod", false));
                }
                break;
            case BT_DISCONNECT: {
                // Unlike the disconnect menu item, this leaves userStoppedConnection and
                // reconnectCancelled unchanged.
                BluetoothService service = bluetoothService;
                if (service != null) {
                    service.disconnectByRequest();
                    return;
                }
                break;
            }
            case TREE_ELEMENT_ADD: {
                // The data is the object id as an Integer, or 0 when absent. For ids that
                // ObjectTypes.isType42Or54 accepts, the list depends on the base object id reached
                // through the current element's parent: list 0 when it is 0, otherwise list 36.
                int objectId;
                if (ev.getData() != null) {
                    objectId = (Integer) ev.getData();
                } else {
                    objectId = 0;
                }
                if (ObjectTypes.isType42Or54(objectId)) {
                    if (currentElement.getStructureObject().getParent().getStructureObject().getBaseObjectId() == 0) {
                        showElementList(0);
                        return;
                    }
                    showElementList(36);
                    return;
                }
                showElementList(objectId);
                return;
            }
            case TREE_ELEMENT_EDIT_NAME_COMMENT:
                showEditDialog(currentElement);
                return;
            case TREE_ELEMENT_ADD_MULTIPLE_DIALOG:
                // The data, when present, is a BaseObject whose id becomes the dialog's object
                // type; otherwise 0 is used.
                showMultipleAddDialog(ev.getData() != null ? ((BaseObject) ev.getData()).getId() : 0);
                return;
            case SHOW_INSTRUMENT_INFO:
                showInstrumentInfo();
                return;
            case UPLOAD_TO_INSTRUMENT:
                // Uploading needs a connected service; an unactivated instrument gets the demo
                // dialog and the upload still runs when the timer ends.
                if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                    showNotice(getString(R.string.not_connected_sigma_upload_error), getString(R.string.alert_title));
                    return;
                }
                try {
                    if (SerialValidator.isActivated(getApplicationContext(), PatApplication.getSyncState().getModel())) {
                        uploadAppliances();
                        return;
                    }
                    showDemoExpired();
                    new CountDownTimer(10000L, 1000L) {
                        @Override
                        public void onFinish() {
                            MainPagerActivity.callUpload(MainPagerActivity.this);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case DOWLOAD_FROM_INSTRUMENT:
                if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                    showNotice(getString(R.string.not_connected), getString(R.string.alert_title));
                    return;
                }
                // Elements of object type 54 and 42 cannot be downloaded through this event; they,
                // and no element, get the select-element toast. An exception from the activation check is printed
                // and ends handling without a toast.
                if (currentElement != null
                        && currentElement.getBaseObjectId() != 54 && currentElement.getBaseObjectId() != 42) {
                    try {
                        if (SerialValidator.isActivated(getApplicationContext(),
                                PatApplication.getSyncState().getModel())) {
                            downloadMeasurement(BtCommand.BT_DOWNLOAD_ALL_MEASUREMENT_RESULTS);
                            return;
                        }
                        // After the demo dialog the download of all results still runs when the
                        // ten-second timer ends.
                        showDemoExpired();
                        new CountDownTimer(10000L, 1000L) {
                            @Override
                            public void onFinish() {
                                MainPagerActivity.downloadMeasurements(MainPagerActivity.this,
                                        BtCommand.BT_DOWNLOAD_ALL_MEASUREMENT_RESULTS);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                Toast.makeText(getApplicationContext(), getString(R.string.select_element_for_download),
                        Toast.LENGTH_SHORT).show();
                return;
            case BT_CONTROL_COMMAND:
                if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                    showNotice(getString(R.string.not_connected), getString(R.string.alert_title));
                    return;
                }
                // The event data must be the command string.
                sendCommand((String) ev.getData());
                return;
            case BT_INSTRUMENT_COMMAND: {
                if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                    showNotice(getString(R.string.not_connected), getString(R.string.alert_title));
                    return;
                }
                String applianceId;
                String applianceCategory;
                String autotestId;
                String serialNumber;
                String applianceType;
                String testingTime;
                String supplyType;
                String checkbox;
                String shortCode;
                String customerId;
                String retestPeriod;
                String applianceClass;
                int retestMonths;
                // Appliance parameters are read only when an appliance is selected and the command
                // is not one of the two downloads or print; otherwise every field is null and
                // retestMonths is -1. getParameterValue turns an absent parameter into "".
                if (ev.getCommand() != BtCommand.BT_DOWNLOAD_ALL_MEASUREMENT_RESULTS
                        && ev.getCommand() != BtCommand.BT_DOWNLOAD_LAST_SAVED_MEASUREMENT_RESULT
                        && ev.getCommand() != BtCommand.BT_PRINT_MEASUREMENT && isApplianceSelected()) {
                    applianceId = getParameterValue(getSelectedElement(), 195);
                    checkbox = getParameterValue(getSelectedElement(), 194);
                    shortCode = getParameterValue(getSelectedElement(), 255);
                    customerId = getParameterValue(getSelectedElement(), 212);
                    retestPeriod = getParameterValue(getSelectedElement(), 215);
                    serialNumber = getParameterValue(getSelectedElement(), 331);
                    applianceClass = getParameterValue(getSelectedElement(), 308);
                    applianceType = getParameterValue(getSelectedElement(), 217);
                    supplyType = getParameterValue(getSelectedElement(), 231);
                    applianceCategory = getParameterValue(getSelectedElement(), 198);
                    autotestId = getParameterValue(getSelectedElement(), 197);
                    testingTime = getParameterValue(getSelectedElement(), 311);
                    // The first space-separated token of the retest period is parsed: "12 months"
                    // gives 12, "" gives 0, and a non-number is logged and gives 0.
                    if (retestPeriod.length() > 0) {
                        try {
                            retestMonths = Integer.parseInt(retestPeriod.split(" ")[0]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            AppLogger.getInstance().logException(e);
                            retestMonths = 0;
                        }
                    } else {
                        retestMonths = 0;
                    }
                } else {
                    retestMonths = -1;
                    applianceId = null;
                    checkbox = null;
                    shortCode = null;
                    customerId = null;
                    retestPeriod = null;
                    serialNumber = null;
                    applianceClass = null;
                    applianceType = null;
                    supplyType = null;
                    applianceCategory = null;
                    autotestId = null;
                    testingTime = null;
                }
                switch (ev.getCommand()) {
                    case BT_SAVE_MEASUREMENT:
                        if (isApplianceSelected()) {
                            // Example: short code "A1", checkbox "x", appliance id "123", customer
                            // "C7" and 12 months build "~QRS;A1;x;123;C7;12" followed by
                            // CommandUtils.getCommandSuffix().
                            String params = shortCode + ";" + checkbox + ";" + applianceId + ";" + customerId + ";"
                                    + retestMonths;
                            String command = "~QRS;" + params + CommandUtils.getCommandSuffix();
                            bluetoothService.sendText(command);
                            break;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.select_appliance_to_use_for_saveing),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case BT_PRINT_MEASUREMENT:
                        // Asks the instrument for its print buffer, waits up to 5000 for a reply
                        // that PrintBufUtils.isPrintBuf accepts, and posts the extracted text as
                        // BT_PRINT_QR_LABEL_FROM_INSTRUMENT. A timeout shows a notice and
                        // safeExtract receives null.
                        AsyncCaller.execute2(new AsyncCaller.Task() {
                            @Override
                            public String call() {
                                String printBuffer;
                                try {
                                    printBuffer = MainPagerActivity.bluetoothService.sendCommand("~PRINT;4;5\r",
                                            new ResponseMatcher() {
                                                @Override
                                                public boolean matches(String text) {
                                                    return PrintBufUtils.isPrintBuf(text);
                                                }
                                            }, 5000, Charset.forName("Cp1250"));
                                } catch (BluetoothService.BluetoothException e) {
                                    Log.e(MainPagerActivity.getLogTag(), e.getMessage());
                                    MainPagerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainPagerActivity activity = MainPagerActivity.this;
                                            activity.showNotice(activity.getString(R.string.timeout_sending_command),
                                                    MainPagerActivity.this.getString(R.string.alert_title));
                                        }
                                    });
                                    printBuffer = null;
                                }
                                return PrintBufUtils.safeExtract(printBuffer);
                            }
                        }, new AsyncCaller.Callback() {
                            @Override
                            public void onProgress(String message) {
                            }

                            @Override
                            public void onSuccess(Object result) {
                                onResult((String) result);
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                MainPagerActivity.this.showNotice(MainPagerActivity.this.getString(R.string.error)
                                                + ": " + exception.getMessage(),
                                        MainPagerActivity.this.getString(R.string.alert_title));
                            }

                            public void onResult(String data) {
                                if (MainPagerActivity.isDebug()) {
                                    Log.d(LogTag.getLogTag(), "ResponseMessage>" + data);
                                }
                                if (data != null) {
                                    BtEvent btEvent = new BtEvent();
                                    btEvent.setData(data);
                                    btEvent.setType(BtEventType.BT_PRINT_QR_LABEL_FROM_INSTRUMENT);
                                    EventBus.getDefault().post(btEvent);
                                }
                            }
                        });
                        break;
                    case BT_START_MEASUREMENT_USING_SHORTCODE_OR_CUSTOM: {
                        if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                            showNotice(getString(R.string.not_connected), getString(R.string.alert_title));
                            break;
                        }
                        if (getSelectedElement() == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainPagerActivity activity = MainPagerActivity.this;
                                    activity.showNotice(activity.getString(R.string.select_element_for_shortcode_start),
                                            MainPagerActivity.this.getString(R.string.alert_title));
                                }
                            });
                            break;
                        }
                        DataValue retestValue;
                        StructureParameterBase retestParameter = currentElement.getStructureObject()
                                .getStructureParameters().getById(215);
                        // The retest period parameter 215 must hold a non-empty first value;
                        // otherwise the toast below is the only effect.
                        if (retestParameter != null && retestParameter.getValues().size() > 0) {
                            retestValue = (DataValue) retestParameter.getValues().get(0);
                        } else {
                            retestValue = null;
                        }
                        if (retestValue != null && retestValue.getRawValue().length() > 0) {
                            SharedPreferences defaultSharedPreferences = PreferenceManager
                                    .getDefaultSharedPreferences(getApplicationContext());
                            // checkemptyname defaults to true; with an empty applianceId or
                            // checkbox the user confirms first, and the dialog's small text says
                            // the check can be turned off in settings.
                            if (defaultSharedPreferences.getBoolean("checkemptyname", true)
                                    && (applianceId.isEmpty() || checkbox.isEmpty())) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_with_text, null);
                                ((TextView) dialogView.findViewById(R.id.small_text))
                                        .setText(R.string.this_notification_can_be_turned_off_in_settings);
                                adb.setView(dialogView);
                                adb.setMessage(R.string.app_id_and_or_name_is_empty).setTitle(R.string.alert_title);
                                // retestMonths is assigned in a try and again in its catch, so it
                                // is not effectively final and must be copied before the lambda
                                // can capture it.
                                int months = retestMonths;
                                adb.setPositiveButton(R.string.confirm_yes,
                                        (dialog, which) -> startAutotestWithCheck(applianceId, checkbox, shortCode,
                                                customerId, retestPeriod, serialNumber, applianceClass, applianceType,
                                                supplyType, applianceCategory, autotestId, testingTime, months));
                                adb.setNegativeButton(R.string.confirm_cancel, (dialog, which) -> dialog.dismiss());
                                adb.create().show();
                                break;
                            }
                            startAutotestWithCheck(applianceId, checkbox, shortCode, customerId, retestPeriod,
                                    serialNumber, applianceClass, applianceType, supplyType, applianceCategory,
                                    autotestId, testingTime, retestMonths);
                            break;
                        }
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.starting_without_retest_period), Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                    case BT_DOWNLOAD_ALL_MEASUREMENT_RESULTS:
                        if (debugEnabled) {
                            Toast.makeText(this, "Downloading measurement", Toast.LENGTH_SHORT).show();
                        }
                        downloadMeasurement(BtCommand.BT_DOWNLOAD_ALL_MEASUREMENT_RESULTS);
                        break;
                    case BT_DOWNLOAD_LAST_SAVED_MEASUREMENT_RESULT:
                        downloadMeasurement(BtCommand.BT_DOWNLOAD_LAST_SAVED_MEASUREMENT_RESULT);
                        break;
                    case BT_DOWNLOAD_CURRENT_EXECUTED_MEASUREMENT_RESULT:
                        downloadMeasurement(BtCommand.BT_DOWNLOAD_CURRENT_EXECUTED_MEASUREMENT_RESULT);
                        break;
                    default:
                        break;
                }
                break;
            }
            case BT_PRINT_QR_LABEL: {
                if (checkPrinterSet()) {
                    break;
                }
                // Labels from the tree are printed only for base object id 42.
                if (currentElement == null || currentElement.getBaseObjectId() != 42) {
                    Toast.makeText(getApplicationContext(), getString(R.string.not_possible_to_print_for_this_element),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                TestRecordLabel label = new TestRecordLabel(getSelectedElement(), getApplicationContext());
                boolean doublePrint = preferences.getBoolean("label_double_print", false);
                String qrCode = null;
                String qrCode2;
                try {
                    // QR payloads are built from the VER33 definition asset, opened again for the
                    // second copy; with double printing the second QR carries an incremented id.
                    // An IOException is logged and leaves the second QR null.
                    VersionedPayloadParser.VersionType versionType = VersionedPayloadParser.VersionType.QRCODE_VER33;
                    InputStream file = AutotestUtils.openDefinitionAsset(versionType);
                    qrCode = currentElement.getStructureObject().toQRCode(file);
                    if (doublePrint) {
                        InputStream file2 = AutotestUtils.openDefinitionAsset(versionType);
                        qrCode2 = currentElement.getStructureObject().toQRCodeWithIncrementedId(file2);
                    } else {
                        qrCode2 = null;
                    }
                } catch (IOException e) {
                    Log.e(logTag, "Error reading autotest definition file");
                    qrCode2 = null;
                }
                if (debugEnabled) {
                    Log.d(LogTag.getLogTag(), qrCode);
                }
                // printerListPref is parsed as an int with default "0"; an unknown model is only
                // logged and printing carries on.
                PrinterModel printerModel = PrinterModel.fromCode(Integer.parseInt(PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).getString("printerListPref", "0")));
                if (printerModel == PrinterModel.UNKNOWN) {
                    Log.e(logTag, "Unknown printer model. Please check printer list !!!!");
                }
                // ABLE_1310BT gets a byte label and prints once; other models get text labels,
                // where double printing increments the label id and builds the second label with
                // the first one passed in.
                if (printerModel == PrinterModel.ABLE_1310BT) {
                    AblePrinter printer = new AblePrinter(printerModel, this, BluetoothAdapter.getDefaultAdapter());
                    byte[] data = AblePrinter.buildLabelData(qrCode, label);
                    PrinterHandler printerHandler = new PrinterHandler(this, printerModel);
                    BluetoothPrinter printJobHandler = new BluetoothPrinter(printerHandler, printerModel);
                    showPrintingProgress("", getApplicationContext().getString(R.string.printing), true);
                    // Every connection callback closes the printing dialog through refresh;
                    // onError also asks the user to choose a printer.
                    printer.print(data, null, new PrinterConnector.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            MainPagerActivity.this.refresh();
                        }

                        @Override
                        public void onDisconnected() {
                            MainPagerActivity.this.refresh();
                        }

                        @Override
                        public void onError() {
                            MainPagerActivity.this.refresh();
                            MainPagerActivity activity = MainPagerActivity.this;
                            activity.showNotice(activity.getApplicationContext().getString(R.string.set_printer_error),
                                    MainPagerActivity.this.getApplicationContext()
                                            .getString(R.string.select_bt_printer_title));
                        }

                        @Override
                        public void onFinished() {
                        }
                    }, printJobHandler);
                    break;
                }
                String labelData = LabelParseUtils.buildLabel(label, qrCode, null, printerModel, getApplicationContext(),
                        preferences);
                if (doublePrint) {
                    label.incrementId();
                    secondLabel = LabelParseUtils.buildLabel(label, qrCode2, labelData, printerModel,
                            getApplicationContext(), preferences);
                }
                TextPrinter printer = new TextPrinter(printerModel, this, BluetoothAdapter.getDefaultAdapter());
                PrinterHandler printerHandler = new PrinterHandler(this, printerModel);
                showPrintingProgress("", getApplicationContext().getString(R.string.printing), true);
                BluetoothPrinter printJobHandler = new BluetoothPrinter(printerHandler, printerModel);
                printer.print(labelData, secondLabel, new PrinterConnector.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        MainPagerActivity.this.refresh();
                    }

                    @Override
                    public void onDisconnected() {
                        MainPagerActivity.this.refresh();
                    }

                    @Override
                    public void onError() {
                        MainPagerActivity.this.refresh();
                        MainPagerActivity activity = MainPagerActivity.this;
                        activity.showNotice(activity.getApplicationContext().getString(R.string.set_printer_error),
                                MainPagerActivity.this.getApplicationContext()
                                        .getString(R.string.select_bt_printer_title));
                    }

                    @Override
                    public void onFinished() {
                    }
                }, printJobHandler);
                break;
            }
            case BT_PRINT_QR_LABEL_NEW_TO_SERVICE: {
                if (checkPrinterSet()) {
                    break;
                }
                TestRecordLabel label = new TestRecordLabel(getSelectedElement(), getApplicationContext());
                String autotestId;
                AutotestEntries entry;
                // The custom entry is found through the element's structure autotest id. The QR
                // payload joins name and definition with "+", so entry "T1" with definition "X;1"
                // gives "T1+X;1" and no entry gives "+". Only one label is printed.
                if (InterLayerBase.getActiveProject().customAutotestEntries != null
                        && (autotestId = currentElement.getStructureObject().getStructureAutotest()) != null) {
                    entry = InterLayerBase.getActiveProject().customAutotestEntries.find(autotestId);
                } else {
                    entry = null;
                }
                String testAttribute = entry == null ? "" : entry.name;
                String measurementCategory = entry == null ? "" : entry.definition;
                String qrCode = currentElement.getStructureObject()
                        .toQRCodeNewToService(testAttribute + "+" + measurementCategory);
                if (debugEnabled) {
                    Log.d(LogTag.getLogTag(), qrCode);
                }
                PrinterModel printerModel = PrinterModel.fromCode(Integer.parseInt(PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).getString("printerListPref", "0")));
                if (printerModel == PrinterModel.UNKNOWN) {
                    Log.e(logTag, "Unknown printer model. Please check printer list !!!!");
                }
                String labelData = LabelParseUtils.buildNewToServiceLabel(label, qrCode, null, printerModel,
                        getApplicationContext(), preferences);
                TextPrinter printer = new TextPrinter(printerModel, this, BluetoothAdapter.getDefaultAdapter());
                PrinterHandler printerHandler = new PrinterHandler(this, printerModel);
                showPrintingProgress("", getApplicationContext().getString(R.string.printing), true);
                BluetoothPrinter printJobHandler = new BluetoothPrinter(printerHandler, printerModel);
                printer.print(labelData, null, new PrinterConnector.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        MainPagerActivity.this.refresh();
                    }

                    @Override
                    public void onDisconnected() {
                        MainPagerActivity.this.refresh();
                    }

                    @Override
                    public void onError() {
                        MainPagerActivity.this.refresh();
                        MainPagerActivity activity = MainPagerActivity.this;
                        activity.showNotice(activity.getApplicationContext().getString(R.string.set_printer_error),
                                MainPagerActivity.this.getApplicationContext()
                                        .getString(R.string.select_bt_printer_title));
                    }

                    @Override
                    public void onFinished() {
                    }
                }, printJobHandler);
                return;
            }
            case BT_PRINT_QR_LABEL_FROM_INSTRUMENT: {
                if (checkPrinterSet()) {
                    break;
                }
                boolean isWelding;
                // A SigmaProtocol status of 22 makes the label a welding label.
                if (PatApplication.getSyncState() != null && PatApplication.getSyncState().getStatus() == 22) {
                    isWelding = true;
                } else {
                    isWelding = false;
                }
                String msg = (String) ev.getData();
                PrinterModel printerModel = PrinterModel.fromCode(Integer.parseInt(PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).getString("printerListPref", "0")));
                boolean doublePrint = preferences.getBoolean("label_double_print", false);
                if (printerModel == PrinterModel.UNKNOWN) {
                    Log.e(logTag, "Unknown printer model. Please check printer list !!!!");
                }
                if (msg != null) {
                    // The message must split into exactly four fields on ";", as
                    // "PRINTBUF;4;5;<hex>" does. The fourth loses its carriage returns, is turned
                    // from hex into bytes, then into a String with the platform default charset,
                    // and is unescaped. Any other field count shows the empty-buffer notice; a
                    // null message does nothing.
                    String[] parts = msg.split(";");
                    if (parts.length == 4) {
                        String escaped = VersionedPayloadParser.unescapeHex(
                                new String(CommandUtils.hexToBytes(parts[3].replace("\r", ""))));
                        if (debugEnabled) {
                            Log.d(LogTag.getLogTag(), escaped);
                        }
                        // The Able path builds one byte label and prints once, ignoring double
                        // printing.
                        if (printerModel == PrinterModel.ABLE_1310BT) {
                            AblePrinter printer = new AblePrinter(printerModel, this, BluetoothAdapter.getDefaultAdapter());
                            PrinterHandler printerHandler = new PrinterHandler(this, printerModel);
                            BluetoothPrinter printJobHandler = new BluetoothPrinter(printerHandler, printerModel);
                            byte[] data = LabelParseUtils.buildAbleInstrumentLabel(escaped, preferences, isWelding);
                            showPrintingProgress("", getApplicationContext().getString(R.string.printing), true);
                            printer.print(data, null, new PrinterConnector.ConnectionCallback() {
                                @Override
                                public void onConnected() {
                                    MainPagerActivity.this.refresh();
                                }

                                @Override
                                public void onDisconnected() {
                                    MainPagerActivity.this.refresh();
                                }

                                @Override
                                public void onError() {
                                    MainPagerActivity.this.refresh();
                                    MainPagerActivity activity = MainPagerActivity.this;
                                    activity.showNotice(activity.getApplicationContext()
                                                    .getString(R.string.set_printer_error),
                                            MainPagerActivity.this.getApplicationContext()
                                                    .getString(R.string.select_bt_printer_title));
                                }

                                @Override
                                public void onFinished() {
                                }
                            }, printJobHandler);
                            return;
                        }
                        String labelData = LabelParseUtils.buildInstrumentLabel(printerModel, escaped,
                                getApplicationContext(), preferences, false, isWelding);
                        // With double printing the second label is built again with the
                        // doublePrint flag set to true.
                        String labelData2 = doublePrint ? LabelParseUtils.buildInstrumentLabel(printerModel, escaped,
                                getApplicationContext(), preferences, doublePrint, isWelding) : secondLabel;
                        showPrintingProgress("", getApplicationContext().getString(R.string.printing), true);
                        TextPrinter printer = new TextPrinter(printerModel, this, BluetoothAdapter.getDefaultAdapter());
                        PrinterHandler printerHandler = new PrinterHandler(this, printerModel);
                        BluetoothPrinter printJobHandler = new BluetoothPrinter(printerHandler, printerModel);
                        printer.print(labelData, labelData2, new PrinterConnector.ConnectionCallback() {
                            @Override
                            public void onConnected() {
                                MainPagerActivity.this.refresh();
                            }

                            @Override
                            public void onDisconnected() {
                                MainPagerActivity.this.refresh();
                            }

                            @Override
                            public void onError() {
                                MainPagerActivity.this.refresh();
                                MainPagerActivity activity = MainPagerActivity.this;
                                activity.showNotice(activity.getApplicationContext()
                                                .getString(R.string.set_printer_error),
                                        MainPagerActivity.this.getApplicationContext()
                                                .getString(R.string.select_bt_printer_title));
                            }

                            @Override
                            public void onFinished() {
                            }
                        }, printJobHandler);
                        return;
                    }
                    showNotice(getString(R.string.error_empty_printer_buffer), getString(R.string.alert_title));
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent event) {
        // Only status type 3 is shown, as a connection error dialog carrying the event's message.
        if (event.type == 3) {
            showConnectionError(event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PagerEvent event) {
        // SHOW_ELEMENT moves to page 1 with TreePagerAdapter and to page 0 with
        // DetailPagerAdapter; other event types are ignored.
        if (pager.getAdapter() instanceof TreePagerAdapter) {
            if (event.type == PagerEvent.SHOW_ELEMENT) {
                pager.setCurrentItem(1);
                return;
            }
        } else if (event.type == PagerEvent.SHOW_ELEMENT) {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Handles messages from the bluetooth service
     */
    public static class ActivityHandler extends Handler {
        /**
         * Static with a WeakReference so queued service messages do not keep a destroyed activity;
         * a message arriving after it was collected is logged and dropped. Message codes: 1 is a
         * state change with the state in arg1, 4, 5 and 8 show toasts, 6 reports connection errors
         * through an "error" code, 7 reports closing, and 9 and the rest are ignored.
         */
        public WeakReference activityRef;

        public ActivityHandler(MainPagerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (MainPagerActivity.isDebug()) {
                Log.d(LogTag.getLogTag(), "handleMessage " + msg.what);
            }
            if (this.activityRef == null) {
                Log.d(LogTag.getLogTag(), "Activity is NULL ");
            }
            Reference reference = this.activityRef;
            MainPagerActivity activity;
            if (reference != null) {
                activity = (MainPagerActivity) reference.get();
            } else {
                activity = null;
            }
            if (activity == null) {
                Log.e(LogTag.getLogTag(), "Weak reference null !!!!!");
                return;
            }
            InstrumentDetector detector = new InstrumentDetector(MainPagerActivity.bluetoothService,
                    activity.getApplicationContext());
            int what = msg.what;
            if (what != 1) {
                switch (what) {
                    case 4: {
                        String name = msg.getData().getString("device_name");
                        Toast.makeText(activity.getApplicationContext(), "Connected to " + name, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    case 5:
                        Toast.makeText(activity.getApplicationContext(), msg.getData().getString("toast"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    case 6: {
                        BluetoothService service = MainPagerActivity.bluetoothService;
                        if (service == null) {
                            break;
                        }
                        // Outside mode 5: errors 1 and 3 get their own notices, error 0 gets "not
                        // connected" unless the user stopped the connection, and the status is set
                        // to 0; error 3 also closes the reconnect dialog. In mode 5 only the
                        // remaining-attempts count is updated.
                        if (service.getMode() != 5) {
                            if (msg.getData().getLong("error") == 1L) {
                                activity.showNotice(PatApplication.getContext()
                                                .getString(R.string.unable_to_connect_message),
                                        PatApplication.getContext().getString(R.string.alert_title));
                            }
                            MainPagerActivity.setBtStatus(activity, 0);
                            if (msg.getData().getLong("error") == 0L && !MainPagerActivity.userStoppedConnection) {
                                activity.showNotice(PatApplication.getContext().getString(R.string.not_connected),
                                        PatApplication.getContext().getString(R.string.alert_title));
                            }
                            if (msg.getData().getLong("error") == 3L) {
                                activity.showNotice(PatApplication.getContext()
                                                .getString(R.string.unable_to_reconnect_message),
                                        PatApplication.getContext().getString(R.string.alert_title));
                                MainPagerActivity.setBtStatus(activity, 0);
                                MainPagerActivity.dismissBtProgressFromHandler(activity);
                            }
                        } else {
                            if (MainPagerActivity.isDebug()) {
                                Log.d(LogTag.getLogTag(), "Reconnect attempt "
                                        + MainPagerActivity.bluetoothService.getConnectionAttempts());
                            }
                            MainPagerActivity.updateBtProgressCount2(activity,
                                    MainPagerActivity.bluetoothService.getConnectionAttempts());
                        }
                        // Error 2 is handled here in every mode, after the branch above.
                        if (msg.getData().getLong("error") == 2L) {
                            boolean reconnect = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                                    .getBoolean("auto_reconnect_on_loss", false);
                            String address = MainPagerActivity.getPrefs().getString("lastDevice", "None");
                            // This reads the same "reconnect_atempts" key as showReconnectDialog
                            // and updateBtProgressCount, with the same default "5". A non-numeric
                            // value makes Integer.valueOf throw.
                            int attempts = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
                                    activity.getApplicationContext()).getString("reconnect_atempts", "5"));
                            // if reconnect is enabled try again
                            Log.i(LogTag.getLogTag(), "Connection lost ");
                            MainPagerActivity.setBtStatus(activity, 0);
                            // An automatic reconnect needs the auto_reconnect_on_loss setting, a
                            // saved device, no connection made or in progress and no cancel. The
                            // service reconnect and its dialog start only in mode 4, while the
                            // toast appears in any mode.
                            if (reconnect && address != null && !address.equalsIgnoreCase("None")
                                    && MainPagerActivity.bluetoothService.getState() != BluetoothService.STATE_CONNECTED
                                    && MainPagerActivity.bluetoothService.getState() != BluetoothService.STATE_CONNECTING
                                    && !MainPagerActivity.reconnectCancelled) {
                                if (MainPagerActivity.bluetoothService.getMode() == 4) {
                                    MainPagerActivity.bluetoothService.startReconnect(attempts);
                                    MainPagerActivity.showReconnectProgress(activity);
                                    MainPagerActivity.setBtProgress(activity, attempts);
                                }
                                Toast.makeText(activity.getApplicationContext(), "Reconnecting to " + address,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // With automatic reconnect off and no cancel, the user is told the
                            // connection was lost.
                            if (!reconnect && !MainPagerActivity.reconnectCancelled) {
                                activity.showNotice(PatApplication.getContext()
                                                .getString(R.string.connection_lost_message),
                                        PatApplication.getContext().getString(R.string.alert_title));
                                return;
                            }
                        }
                        break;
                    }
                    case 7:
                        // Only a closing code of 4 closes the reconnect dialog and shows the
                        // toast.
                        if (msg.getData().getLong("closing") == 4L) {
                            MainPagerActivity.dismissBtProgressFromHandler(activity);
                            Toast.makeText(activity.getApplicationContext(), "Closing connection", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        break;
                    case 8: {
                        String model = msg.getData().getString("instrument_model");
                        Toast.makeText(activity.getApplicationContext(), "MODEL:" + model, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    case 9:
                        return;
                    default:
                        break;
                }
            } else {
                if (MainPagerActivity.isDebug()) {
                    Log.i(LogTag.getLogTag(), "MESSAGE_STATE_CHANGE: " + msg.arg1);
                }
                // States 0 and 2 only update the status view; states other than 0, 2 and 3 do
                // nothing.
                int state = msg.arg1;
                if (state == 0) {
                    if (MainPagerActivity.isDebug()) {
                        Log.i(LogTag.getLogTag() + "handleMessage", "State NO_RESULTS **** ");
                    }
                    MainPagerActivity.setBtStatus(activity, 0);
                    return;
                }
                if (state == 2) {
                    MainPagerActivity.setBtStatus(activity, 2);
                    return;
                }
                if (state == 3) {
                    if (MainPagerActivity.isDebug()) {
                        Log.i(LogTag.getLogTag() + "handleMessage", "State connected **** ");
                    }
                    // On connect the reconnect dialog closes, reconnecting stops and a detection
                    // progress dialog opens while detector.detect() runs on a worker.
                    MainPagerActivity.dismissBtProgressFromHandler(activity);
                    MainPagerActivity.setBtStatus(activity, 3);
                    BluetoothService service = MainPagerActivity.bluetoothService;
                    if (service != null) {
                        service.stopReconnect();
                    }
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                            .getString("reconnect_atempts", "5");
                    if (MainPagerActivity.bluetoothService != null) {
                        activity.showMessage("", PatApplication.getContext().getString(R.string.instrument_detection),
                                true);
                    }
                    MainPagerActivity activity1 = activity;
                    AsyncCaller.execute2(new AsyncCaller.Task() {
                        @Override
                        public InstrumentDetector call() throws BluetoothService.BluetoothException {
                            detector.detect();
                            return detector;
                        }
                    }, new AsyncCaller.Callback() {
                        @Override
                        public void onProgress(String message) {
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onResult((InstrumentDetector) result);
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            // A detection failure shows the exception's message, or a default text
                            // when it has none, then disconnects and closes the progress dialog.
                            String message = exception.getMessage() == null
                                    ? activity1.getString(R.string.instrument_detection_failed)
                                    : exception.getMessage();
                            activity1.showNotice(PatApplication.getContext()
                                            .getString(R.string.instrument_not_recognized_alert_msg) + "\n\n " + message,
                                    PatApplication.getContext().getString(R.string.alert_title));
                            AppLogger.getInstance().log("" + exception.getMessage());
                            MainPagerActivity.bluetoothService.disconnectByRequest();
                            activity1.refresh();
                        }

                        public void onResult(InstrumentDetector result) {
                            activity1.refresh();
                            if (result == null) {
                                activity1.showNotice(PatApplication.getContext()
                                                .getString(R.string.instrument_not_recognized_alert_msg),
                                        PatApplication.getContext().getString(R.string.alert_title));
                                MainPagerActivity.bluetoothService.disconnectByRequest();
                                return;
                            }
                            // onInstrumentConnected installs the protocol first; the response is
                            // then parsed with the PAT-family translator chosen by status, the raw
                            // response is stored, and on NoError the first parsed result becomes
                            // the connected instrument. The activation toast checks the detected
                            // serial number.
                            activity1.onInstrumentConnected(result);
                            int instrumentId = result.getStatus();
                            RecordParser translator = InterLayerBase.getTranslator(
                                    InstrumentFamily.PAT_FAMILY, String.valueOf(instrumentId));
                            ArrayList results = new ArrayList<>();
                            ParseResult processorResult = translator.parseInstrument(result.getResponse(), results);
                            PatApplication.setInstrumentIdentification(result.getResponse());
                            if (processorResult == ParseResult.NoError) {
                                InterLayerBase.setConnectedInstrument(
                                        new StructureInstrument((ResultDefinition) results.get(0)));
                            }
                            try {
                                if (SerialValidator.isActivated(activity1.getApplicationContext(),
                                        result.getSerialNumber())) {
                                    Toast.makeText(activity1.getApplicationContext(),
                                            PatApplication.getContext().getString(R.string.device_activated),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(activity1.getApplicationContext(),
                                        PatApplication.getContext().getString(R.string.device_not_activated),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Listener for Bluetooth connection changes
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        /**
         * Only logs ACL connect and disconnect broadcasts; registered in onResume and unregistered
         * in onPause.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                    && !BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                return;
            }
            Log.d(MainPagerActivity.getLogTag(), "BluetoothReceiver.onReceive() " + action);
        }
    }

    /**
     * Wraps one StructureObject for the breadcrumb; getGuid supplies the guid the breadcrumb
     * listener posts, and getTitle returns null for a null object.
     */
    public class StructureBreadCrumbItem implements BreadCrumbView.Item {
        public StructureObject structureObject;

        public StructureBreadCrumbItem(StructureObject structureObject) {
            this.structureObject = structureObject;
        }

        @Override
        public String getGuid() {
            return structureObject.getTreeGuid();
        }

        @Override
        public String getTitle() {
            StructureObject object = structureObject;
            if (object == null) {
                return null;
            }
            return object.getName();
        }
    }
}
