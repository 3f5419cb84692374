/*
 * Drives the project shell through connecting to a paired instrument over Bluetooth and checks
 * that the instrument is identified, for two instrument families and again after the link drops.
 * Each test opens a saved project in the shell, pairs an InstrumentLink with a scripted
 * instrument, and then picks the device from the scan list as a user would. identified then polls
 * the app's and the shell's static state until both carry the expected protocol and serial. The
 * helpers are public static so other test classes can reuse the same sequence. closeAll has to run
 * after every test, because the link, the shell and the detected state live in static fields.
 */
package standin.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import app.bluetooth.BluetoothService;

import bt.DeviceListActivity;
import instrument.protocol.ChecksumProtocol;
import instrument.protocol.SigmaProtocol;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.ProjectFileTest;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class InstrumentLinkTest {

    /**
     * The address given to InstrumentLink.pair; pickDevice checks that the device list's first row
     * ends with it.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";
    /** The shell of the running test; destroyed after it, so it no longer takes the bus's events. */
    static ActivityController<MainPagerActivity> shellController;

    /**
     * The app keeps the link, its protocol and the detected instrument in static fields, which
     * outlive a test: the link is closed and they are cleared after each.
     */
    @After
    public void closeLink() {
        closeAll();
    }

    /**
     * Teardown shared with other test classes. Each step is guarded for null, because a test can
     * fail before it has a service or a shell. The shell is taken through pause, stop and destroy
     * in that order, and clearing shellController stops a later call from destroying the same
     * activity twice.
     */
    public static void closeAll() {
        BluetoothService service = BluetoothService.peekInstance();
        if (service != null) {
            service.stop();
        }
        if (shellController != null) {
            shellController.pause().stop().destroy();
            shellController = null;
        }
        // These are the values identified polls, so they are reset to keep the next test from
        // passing on state left by this one.
        PatApplication.setSyncState(null);
        MainPagerActivity.connectionState = null;
        MainPagerActivity.currentElement = null;
    }

    /** Idles the main looper until condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Polls every 20 ms and idles the main looper on each pass, so work posted to it can run.
        // A condition that is already true returns at once. With timeoutMs 45_000 the loop sleeps
        // at most about 2,250 times.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop, so work that finished during the final sleep
        // still counts even when time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Starts the app and opens a saved project "site" (appliance "Kettle") in the project shell. */
    public static MainPagerActivity openShell() throws Exception {
        // The app is started first, then the project is saved in the projects folder, and only
        // then is it opened by name.
        StartTest.startApp();
        ProjectFileTest.savedProject(projectsFolder(), "site");
        return openProject("site");
    }

    public static String projectsFolder() {
        return StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
    }

    /** Opens a saved project in the project shell, as the file picker does. */
    public static MainPagerActivity openProject(String name) throws Exception {
        // The "project_to_open" extra carries the project name. setup() takes the activity through
        // create, start and resume.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class)
                .putExtra("project_to_open", name);
        // Kept in the static field so closeAll can destroy this shell.
        shellController = Robolectric.buildActivity(MainPagerActivity.class, open).setup();
        MainPagerActivity shell = shellController.get();
        // The wait's result is not checked here; callers find out from their own assertions.
        waitFor(() -> InterLayerBase.getActiveProject() != null, 30_000);
        return shell;
    }

    /** A stand-in of family 86 with serial 12345678 and firmware 1.180. */
    public static StandInInstrument checksumInstrument() {
        // Identity lines are keyed from 1, so lines[0] goes under key 1 and the serial 12345678 at
        // index 6 goes under key 7. Key 12 is never set, and keys 13 and 14 are added empty.
        StandInInstrument instrument = new StandInInstrument(86, 0);
        String[] lines = {"86", "PAT tester", "1.180", "1.180", "2.1", "ENGLISH", "12345678", "", "", "", "05.03.2025"};
        for (int i = 0; i < lines.length; i++) {
            instrument.identityLines.put(i + 1, lines[i]);
        }
        instrument.identityLines.put(13, "");
        instrument.identityLines.put(14, "");
        return instrument;
    }

    /** The user picks the device from the list the shell's Scan opens; the shell connects. */
    public static void pickDevice(MainPagerActivity shell) {
        ShadowActivity shadowShell = shadowOf(shell);
        // Clicking Scan makes the shell start the device list for a result. The list activity is
        // built here from the captured intent.
        shadowShell.clickMenuItem(R.id.scan);
        ShadowActivity.IntentForResult pick = shadowShell.getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // Row 0 must be the paired device; its text has to end with ADDRESS before it is clicked.
        View row = paired.getAdapter().getView(0, null, paired);
        assertTrue(((TextView) row).getText().toString().endsWith(ADDRESS));
        paired.performItemClick(row, 0, 0);
        // The click is expected to finish the list with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The list's result is handed to the shell by hand, and this delivery is what starts the
        // connection.
        shadowShell.receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** Waits until the shell has identified the instrument with this serial and set its protocol. */
    public static boolean identified(Class<?> protocol, String serial) throws InterruptedException {
        // All conditions must hold at once: the sync state is an instance of the given protocol
        // class, the service state equals 3, and both the shell's connection state and
        // InterLayerBase's last instrument report the serial. If they never do within 45 s, the
        // method returns false and the caller's assertTrue fails.
        return waitFor(() -> protocol.isInstance(PatApplication.getSyncState())
                && MainPagerActivity.bluetoothService.getState() == 3
                && MainPagerActivity.connectionState != null
                && serial.equals(MainPagerActivity.connectionState.getSerialNumber())
                && InterLayerBase.getLastInstrument() != null
                && serial.equals(InterLayerBase.getLastInstrument().getSerialNumber()), 45_000);
    }

    @Test
    public void aPickedDeviceIsConnectedAndIdentified() throws Exception {
        MainPagerActivity shell = openShell();
        // Paired before the pick, since pickDevice expects this device as the list's first row.
        InstrumentLink link = InstrumentLink.pair("PAT tester", ADDRESS, checksumInstrument());

        pickDevice(shell);

        assertTrue(identified(ChecksumProtocol.class, "12345678"));
        // The first command the instrument receives is "MWH\r"; the second test expects the same
        // for the other family.
        assertEquals("MWH\r", link.instrument.commands.get(0));
        assertEquals("12345678", PatApplication.getSyncState().getModel());
        // The connection status is expected to equal the family number passed to the instrument,
        // 86.
        assertEquals(86, shell.getConnectionState().getStatus());
        assertEquals(shell.getString(R.string.connected_status_AB_sign),
                ((TextView) shell.findViewById(R.id.connected_status_text)).getText().toString());
    }

    @Test
    public void anInstrumentOfTheOtherFamilyIsIdentifiedFromItsFrame() throws Exception {
        MainPagerActivity shell = openShell();
        // This family takes its identity from a fields array filled from index 0. fields[3],
        // 87654321, is the serial the test expects back.
        StandInInstrument instrument = new StandInInstrument(22, 10);
        String[] fields = {"Tester S", "2.20", "1.1", "87654321", "01.01.2026", "Lab", "ENGLISH"};
        System.arraycopy(fields, 0, instrument.identityFields, 0, fields.length);
        InstrumentLink link = InstrumentLink.pair("PAT tester S", ADDRESS, instrument);

        pickDevice(shell);

        assertTrue(identified(SigmaProtocol.class, "87654321"));
        assertEquals("MWH\r", link.instrument.commands.get(0));
        assertEquals(22, shell.getConnectionState().getStatus());
        assertEquals("87654321", shell.getConnectionState().getSerialNumber());
    }

    @Test
    public void aLostLinkIsReconnectedAndTheInstrumentIdentifiedAgain() throws Exception {
        MainPagerActivity shell = openShell();
        // commit() writes synchronously, so reconnecting on loss, with "3" under
        // reconnect_atempts, is already set when the link is made.
        PreferenceManager.getDefaultSharedPreferences(shell).edit()
                .putBoolean("auto_reconnect_on_loss", true).putString("reconnect_atempts", "3").commit();
        InstrumentLink link = InstrumentLink.pair("PAT tester", ADDRESS, checksumInstrument());
        pickDevice(shell);
        assertTrue(identified(ChecksumProtocol.class, "12345678"));

        link.breakLink();

        // A second command means the app reconnected and queried the instrument again. Requiring
        // exactly 2 means it did so once.
        assertTrue(waitFor(() -> link.instrument.commands.size() == 2, 20_000));
        // Identification is checked again, and the repeated command must also be "MWH\r".
        assertTrue(identified(ChecksumProtocol.class, "12345678"));
        assertEquals("MWH\r", link.instrument.commands.get(1));
    }
}
