/*
 * Tests the ways a scanned code reaches the app. In the first, a Bluetooth scanner's code is
 * posted as a ScanResult event and written into the parameter field the scan was started from. In
 * the second, a keyboard-wedge scanner types into the QR dialog, which returns the code as an
 * activity result. A third test reads a V32 label payload directly. The Bluetooth test pairs a
 * device, selects it in the settings, feeds a socket's input stream from a background thread, and
 * polls with InstrumentLinkTest.waitFor. Teardown reuses InstrumentLinkTest.closeAll.
 */
package standin.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.instrument.InstrumentLinkTest.ADDRESS;
import static standin.instrument.InstrumentLinkTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.measurements.ParametersFragment;
import bluetooth.scanner.ScanResult;
import bt.DeviceListActivity;
import connection.BluetoothConnector;
import preferences.PrefsActivity;
import preferences.SettingsTest;
import quariLia.externalBtQRdialog;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import standin.instrument.InstrumentJobsTest;
import standin.instrument.InstrumentLinkTest;

/** Codes from a Bluetooth barcode scanner and from a scanner typing into the QR dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScannerInputTest {

    /** Collects the scan results the scanner dialog posts. */
    public static class Scans {
        /**
         * Results are kept in posting order; the test reads only the first.
         */
        public final List<ScanResult> results = new ArrayList<>();

        /**
         * With no thread mode given, EventBus calls onEvent on the thread that posts the event.
         */
        @Subscribe
        public void onEvent(ScanResult result) {
            results.add(result);
        }
    }

    @After
    public void close() {
        // The same teardown as the link tests, so the service and shell they keep in static fields
        // do not leak into the next test.
        InstrumentLinkTest.closeAll();
    }

    /**
     * Searches only the shell's top-level fragments, and fails the test instead of returning null.
     */
    static ParametersFragment parameters(MainPagerActivity shell) {
        for (Fragment fragment : shell.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ParametersFragment) {
                return (ParametersFragment) fragment;
            }
        }
        throw new AssertionError("no Parameters tab");
    }

    /**
     * Depth-first search of the view tree for the AutoCompleteTextView whose tag parses to
     * parameterId. It returns the first match in child order, or null. Untagged views are skipped
     * before parseParamId is called, so it never gets null.
     */
    static View fieldOf(View view, int parameterId) {
        if (view instanceof AutoCompleteTextView && view.getTag() != null
                && ParametersFragment.parseParamId(view.getTag().toString()) == parameterId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = fieldOf(((ViewGroup) view).getChildAt(i), parameterId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBarcodeFromTheBluetoothScannerReachesTheParameterField() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions are granted and the adapter enabled before any scanner code runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bt_scanner", true).commit();
        // The scanner is paired with the device; the user picks it in the settings' scanner entry.
        BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(paired).setName("Scanner");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        // Gives the device the peripheral major class through BluetoothClass's hidden int
        // constructor, called by reflection.
        shadowOf(paired).setBluetoothClass(org.robolectric.util.ReflectionHelpers.callConstructor(
                android.bluetooth.BluetoothClass.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(
                        int.class, android.bluetooth.BluetoothClass.Device.Major.PERIPHERAL)));
        // Only this device is bonded, so it becomes row 0 of the list the selection entry opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        PrefsActivity prefs = SettingsTest.prefs();
        SettingsTest.click(prefs, "bt_scanner_selection");
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView devices = list.findViewById(R.id.paired_devices);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // A fresh settings screen built from the same intent shows the stored choice as its
        // summary: name, a newline, then the address.
        PrefsActivity reopened = Robolectric.buildActivity(PrefsActivity.class, prefs.getIntent()).setup().get();
        assertEquals("Scanner\n" + ADDRESS, reopened.findPreference("bt_scanner_selection").getSummary().toString());
        // The scanner is built with the code it sends when triggered.
        StandInScanner scanner = new StandInScanner("A0042-77");
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothConnector.SPP_UUID);
        ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
        // The scanner writes from its own thread and then sleeps up to 60 s. The
        // trigger.interrupt() below ends that sleep, and the empty catch absorbs the exception.
        Thread trigger = new Thread(() -> {
            try {
                scanner.trigger(shadowSocket.getInputStreamFeeder());
                Thread.sleep(60_000);
            } catch (Exception e) {
                // link closed or test over
            }
        }, "stand-in scanner");
        // A daemon thread, so one still sleeping does not keep the JVM running.
        trigger.setDaemon(true);
        Scans scans = new Scans();
        // Registered before the scan starts so no posted ScanResult is missed, and unregistered
        // once the wait ends.
        EventBus.getDefault().register(scans);

        MainPagerActivity shell = InstrumentJobsTest.openBench(42);
        InstrumentJobsTest.tapInTree(shell, "Kettle", false);
        ParametersFragment parameters = parameters(shell);
        // The scan button sits in the same parent as field 195 and is found by its tag.
        View field = fieldOf(parameters.parametersFrame, 195);
        ((ViewGroup) field.getParent()).findViewWithTag("barcodeScanButton").performClick();
        // Idling runs the click's posted work. The bt_scanner_connection fragment must exist
        // before the trigger thread starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentByTag("bt_scanner_connection") != null);
        trigger.start();

        // Done when a ScanResult has arrived and pendingScanTag is empty, meaning the tag of the
        // field that started the scan has been used.
        assertTrue(waitFor(() -> !scans.results.isEmpty() && parameters.pendingScanTag.isEmpty(), 15_000));
        EventBus.getDefault().unregister(scans);
        trigger.interrupt();
        assertEquals("A0042-77", scans.results.get(0).barcode);
        assertEquals(ScanResult.TYPE_INFO, scans.results.get(0).type);
        // The code was handed to the field the scan was started from (its tag is used up).
        shadowOf(Looper.getMainLooper()).idle();
        // The second idle runs any posted text update before the field is read.
        assertEquals("A0042-77", ((AutoCompleteTextView) field).getText().toString());
    }

    @Test
    public void aV32LabelWithoutANoteIsReadWithItsLabel() {
        // The label is expected to be "Shelf 2", the part of "Shelf 2/A" before the slash. The
        // second constructor argument is null.
        payload.VersionedPayloadParser parsed = new payload.VersionedPayloadParser(
                "V32/42:A001:12345678:Tester:Store 1:Kettle model:170620251355:3:Shelf 2/A:xx+content", null);

        assertEquals(payload.VersionedPayloadParser.VersionType.QRCODE_VER32_NEW_TO_SERVICE, parsed.getVersionType());
        assertEquals("Shelf 2", parsed.getLabel());
    }

    @Test
    public void theKeyboardWedgeDialogReturnsTheTypedCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With this option on, choosing scan_parameters is expected to start externalBtQRdialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("external_QR_hid_scanner", true).commit();
        MainPagerActivity shell = InstrumentJobsTest.openBench(42);
        InstrumentJobsTest.tapInTree(shell, "Kettle", false);
        // An appliance with data opens locked; the user unlocks it before scanning.
        parameters(shell).onOptionsItemSelected(new RoboMenuItem(R.id.unlock_parameters));
        parameters(shell).onOptionsItemSelected(new RoboMenuItem(R.id.scan_parameters));
        // The menu actions may start other activities first. Started-for-result intents are
        // drained until one names the dialog's class, and an intent with no component counts as no
        // match.
        ShadowActivity.IntentForResult open = shadowOf(shell).getNextStartedActivityForResult();
        while (open != null && !externalBtQRdialog.class.getName().equals(
                open.intent.getComponent() == null ? null : open.intent.getComponent().getClassName())) {
            open = shadowOf(shell).getNextStartedActivityForResult();
        }
        assertTrue(open != null);
        assertEquals(externalBtQRdialog.class.getName(), open.intent.getComponent().getClassName());

        externalBtQRdialog dialog = Robolectric.buildActivity(externalBtQRdialog.class, open.intent).setup().get();
        EditText content = dialog.findViewById(R.id.qr_content);
        String code = "V1/A001/A:12/D:24/";
        // Each character becomes key events through the virtual keyboard map, as a wedge scanner
        // types, and Enter then submits the code.
        for (KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents(code.toCharArray())) {
            content.dispatchKeyEvent(key);
        }
        content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // Enter is expected to finish the dialog with RESULT_OK, the typed code under SCAN_RESULT
        // and "QR_CODE" under SCAN_RESULT_FORMAT.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(code, result.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
        // The result goes back to the shell and the looper is idled so it gets handled. Nothing
        // after this is asserted.
        shadowOf(shell).receiveResult(open.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
