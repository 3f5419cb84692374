/*
 * Drives the activated devices screen under Robolectric in three ways: checking licence keys
 * directly, adding an instrument over a paired link and refusing a licence imported from a file,
 * and deleting a stored device. The screen tests save devices through SerialValidator and open the
 * screen from the settings entry. They compare the list's serial numbers before and after to show
 * what changed. Activities the app starts are taken from the application shadow's queue of started
 * intents and built by hand. Their results are handed back with receiveResult, so each step of an
 * activity chain runs in the order the test calls it.
 */
package activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import bt.DeviceListActivity;
import filepicker.ProjecttExplorerActivity;
import preferences.PrefsActivity;
import preferences.SettingsTest;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import standin.instrument.InstrumentLink;
import standin.instrument.InstrumentLinkTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Robolectric's application, used by the helpers and by the SerialValidator calls that store
     * and check devices.
     */
    private static final Context context = RuntimeEnvironment.getApplication();

    /**
     * Pops one intent off the application's queue of started activities, or returns null once the
     * queue is empty, so each call consumes what it returns.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The latest started activity of this type; others started around it (a permission request) are passed over. */
    private static Intent next(Class<?> type) {
        // Intents that don't match are consumed as the loop passes them, so a later call can't see
        // them; the loop ends with null when the queue runs dry.
        for (Intent started = next(); started != null; started = next()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
        }
        return null;
    }

    /** The activated devices screen from the settings' activation entry, its list loaded. */
    private static ActivatedDevicesActivity devices() throws Exception {
        PrefsActivity prefs = SettingsTest.prefs();
        SettingsTest.click(prefs, "activation");
        // The screen is built from the intent the settings click started, so SettingsTest.click
        // must come first.
        ActivatedDevicesActivity devices = Robolectric.buildActivity(ActivatedDevicesActivity.class, next()).setup().get();
        ListView list = devices.findViewById(R.id.list);
        // The list's adapter only appears once its devices are loaded, so the main looper is run
        // in 20 ms steps for up to 10 seconds; on timeout the screen is returned as it is.
        long deadline = System.currentTimeMillis() + 10_000;
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return devices;
    }

    private static List<String> serials(ActivatedDevicesActivity devices) {
        ListView list = devices.findViewById(R.id.list);
        // Reads every adapter entry as a DeviceEntry and keeps its serial number in list order, so
        // two calls can be compared with equals.
        String[] serials = new String[list.getAdapter().getCount()];
        for (int i = 0; i < serials.length; i++) {
            serials[i] = ((SerialValidator.DeviceEntry) list.getAdapter().getItem(i)).serialNumber;
        }
        return Arrays.asList(serials);
    }

    @Test
    public void noLicenceKeyIsAccepted() {
        // A ten-digit key made only of digits passes the number check and is still refused.
        assertFalse(ActivatedDevicesActivity.verifyLicence("23050123", "1234567890"));
        // Not a number: rejected before the library is asked.
        assertFalse(ActivatedDevicesActivity.verifyLicence("23050123", "12-34-56"));
    }

    @Test
    public void anAddedInstrumentIsIdentifiedAndItsLicenceFromAFileIsRefusedAndTheListStays() throws Exception {
        StartTest.startApp();
        // Stored first so the list holds a known serial that must survive the refused import.
        SerialValidator.saveDevice(context, "Tester A", "85", "23050001", "1111", "Cp1252");
        File lic = new File(StorageUtils.getPath(context, InterLayerBase.IMPORT_DIRECTORY, true), "meter.lic");
        // The file holds a serial and a dashed key split by a semicolon; the entry field below
        // ends up with 123456789012, the part after the semicolon with its dashes dropped.
        StorageUtils.writeToFile(lic, "12345678;1234-5678-9012");
        // Paired before the screen opens so the device picker offers this instrument at position 0
        // of its paired list.
        InstrumentLink link = InstrumentLink.pair("PAT tester", InstrumentLinkTest.ADDRESS, InstrumentLinkTest.checksumInstrument());
        ActivatedDevicesActivity devices = devices();
        List<String> before = serials(devices);
        assertTrue(before.contains("23050001"));

        // Add: the instrument picked in the device list is connected and identified.
        devices.findViewById(R.id.addConnectedDevice).performClick();
        Intent list = next(DeviceListActivity.class);
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        ListView paired = picker.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        // The picker's result goes to the devices screen under the intent that started the picker,
        // as the system would deliver it after the picker finishes.
        shadowOf(devices).receiveResult(list, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; once it is set, the ||
        // short-circuits so next() is not called again and later queued intents stay put. Up to 20
        // seconds are allowed for connecting and identifying.
        assertTrue(InstrumentLinkTest.waitFor(() -> started[0] != null || (started[0] = next(TextEnterActivity.class)) != null, 20_000));
        Intent enter = started[0];
        // The first command written to the instrument is MWH with a carriage return, and the
        // screen holds 12345678 as the serial it read back.
        assertEquals("MWH\r", link.instrument.commands.get(0));
        assertEquals("12345678", ActivatedDevicesActivity.getSerialNumber(devices));
        // The licence entry screen is started with HTML text naming the serial just read.
        assertTrue(enter.getStringExtra("html_text").contains("12345678"));
        TextEnterActivity licence = Robolectric.buildActivity(TextEnterActivity.class, enter).setup().get();
        licence.findViewById(R.id.importLicenceButton).performClick();
        Intent pick = next();
        ProjecttExplorerActivity explorer = Robolectric.buildActivity(ProjecttExplorerActivity.class, pick).setup().get();
        ((ListView) explorer.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The explorer's pick, item 0 of its list, goes back to the licence screen, which fills
        // its entry field from that file.
        shadowOf(licence).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        assertEquals("123456789012", ((EditText) licence.findViewById(R.id.textentry)).getText().toString());
        licence.findViewById(R.id.doneButton).performClick();
        // Done hands the entered key back to the devices screen; the idle lets it check the key
        // and show its toast.
        shadowOf(devices).receiveResult(enter, Activity.RESULT_OK, shadowOf(licence).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The key is refused with the invalid-format message naming it, no activation is stored,
        // and the list is unchanged.
        assertEquals(devices.getString(R.string.invalid_password_format, "123456789012"), ShadowToast.getTextOfLatestToast());
        assertFalse(SerialValidator.isActivated(context, "12345678"));
        assertEquals(before, serials(devices));
    }

    @Test
    public void aSelectedDeviceIsDeleted() throws Exception {
        StartTest.startApp();
        SerialValidator.saveDevice(context, "Tester A", "85", "23050011", "1111", "Cp1252");
        SerialValidator.saveDevice(context, "Tester B", "22", "23050012", "2222", "Cp1252");
        ActivatedDevicesActivity devices = devices();
        List<String> before = serials(devices);

        ListView list = devices.findViewById(R.id.list);
        int at = before.indexOf("23050012");
        // The long click goes straight to the listener with the row's index as position and id,
        // selecting it without needing a laid-out row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        devices.findViewById(R.id.deleteConnectedDevice).performClick();
        // Deletion only goes ahead after OK in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        // The list reloads after the deletion, so the looper runs until it has one row fewer or 10
        // seconds pass.
        while (list.getAdapter().getCount() != before.size() - 1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Expected list: the earlier serials in the same order, less the deleted one.
        List<String> after = new java.util.ArrayList<>(before);
        after.remove("23050012");
        assertEquals(after, serials(devices));
        assertFalse(SerialValidator.isActivated(context, "23050012"));
    }
}
