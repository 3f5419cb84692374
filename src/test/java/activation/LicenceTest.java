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

import filepicker.ProjecttExplorerActivity;
import preferences.PrefsActivity;
import preferences.SettingsTest;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private static final Context context = RuntimeEnvironment.getApplication();

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activated devices screen from the settings' activation entry, its list loaded. */
    private static ActivatedDevicesActivity devices() throws Exception {
        PrefsActivity prefs = SettingsTest.prefs();
        SettingsTest.click(prefs, "activation");
        ActivatedDevicesActivity devices = Robolectric.buildActivity(ActivatedDevicesActivity.class, next()).setup().get();
        ListView list = devices.findViewById(R.id.list);
        long deadline = System.currentTimeMillis() + 10_000;
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return devices;
    }

    private static List<String> serials(ActivatedDevicesActivity devices) {
        ListView list = devices.findViewById(R.id.list);
        String[] serials = new String[list.getAdapter().getCount()];
        for (int i = 0; i < serials.length; i++) {
            serials[i] = ((SerialValidator.DeviceEntry) list.getAdapter().getItem(i)).serialNumber;
        }
        return Arrays.asList(serials);
    }

    @Test
    public void noLicenceKeyIsAccepted() {
        assertFalse(ActivatedDevicesActivity.verifyLicence("23050123", "1234567890"));
        // Not a number: rejected before the library is asked.
        assertFalse(ActivatedDevicesActivity.verifyLicence("23050123", "12-34-56"));
    }

    @Test
    public void aLicenceFromAFilePickedInTheExplorerIsRefusedAndTheListStays() throws Exception {
        StartTest.startApp();
        SerialValidator.saveDevice(context, "Tester A", "85", "23050001", "1111", "Cp1252");
        File lic = new File(StorageUtils.getPath(context, InterLayerBase.IMPORT_DIRECTORY, true), "meter.lic");
        StorageUtils.writeToFile(lic, "23050123;1234-5678-9012");
        ActivatedDevicesActivity devices = devices();
        List<String> before = serials(devices);
        assertTrue(before.contains("23050001"));

        // The instrument's serial as connect and identify read it (the connection is not part of this test).
        ActivatedDevicesActivity.setSerialNumber(devices, "23050123");
        devices.startActivityForResult(new Intent(devices, TextEnterActivity.class), 2);
        Intent enter = next();
        TextEnterActivity licence = Robolectric.buildActivity(TextEnterActivity.class, enter).setup().get();
        licence.findViewById(R.id.importLicenceButton).performClick();
        Intent pick = next();
        ProjecttExplorerActivity explorer = Robolectric.buildActivity(ProjecttExplorerActivity.class, pick).setup().get();
        ((ListView) explorer.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        shadowOf(licence).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        assertEquals("123456789012", ((EditText) licence.findViewById(R.id.textentry)).getText().toString());
        licence.findViewById(R.id.doneButton).performClick();
        shadowOf(devices).receiveResult(enter, Activity.RESULT_OK, shadowOf(licence).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(devices.getString(R.string.invalid_password_format, "123456789012"), ShadowToast.getTextOfLatestToast());
        assertFalse(SerialValidator.isActivated(context, "23050123"));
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
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        devices.findViewById(R.id.deleteConnectedDevice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        while (list.getAdapter().getCount() != before.size() - 1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        List<String> after = new java.util.ArrayList<>(before);
        after.remove("23050012");
        assertEquals(after, serials(devices));
        assertFalse(SerialValidator.isActivated(context, "23050012"));
    }
}
