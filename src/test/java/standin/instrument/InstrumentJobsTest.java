/*
 * Tests the instrument jobs the project shell runs over a paired link to a StandInInstrument:
 * starting, saving and printing an autotest, opening the result dialog from a scanned payload,
 * asking for an element when downloading with none selected, forwarding keypad presses, and
 * uploading checked appliances. openBench saves a one-appliance project and opens it in the shell.
 * pickDevice and identified connect the instrument and confirm its protocol, and tapInTree selects
 * the appliance. EventBus collectors record what the shell posts, and the link is closed after
 * each test.
 */
package standin.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.instrument.InstrumentLinkTest.ADDRESS;
import static standin.instrument.InstrumentLinkTest.identified;
import static standin.instrument.InstrumentLinkTest.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.result.StructureResultHelper;
import app.tree.TreeAdapter;
import events.BtEvent;
import events.BtEventType;
import instrument.protocol.ChecksumProtocol;
import instrument.protocol.SigmaProtocol;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;

@RunWith(RobolectricTestRunner.class)
public class InstrumentJobsTest {

    /** Collects the events the shell posts for the label printer. */
    public static class Posted {
        /**
         * With EventBus's default thread mode, onEvent runs on the posting thread, so the list
         * grows as the shell posts.
         */
        public final List<BtEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BtEvent event) {
            // Every BtEvent reaches this subscriber and only the print-label type is kept, so the
            // list's size counts print requests.
            if (event.getType() == BtEventType.BT_PRINT_QR_LABEL_FROM_INSTRUMENT) {
                events.add(event);
            }
        }
    }

    /** Collects the instrument commands posted on the bus. */
    public static class Starts {
        public final List<BtEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BtEvent event) {
            // Only instrument commands are kept, so other bus traffic does not change the count
            // the repeat test checks.
            if (event.getType() == BtEventType.BT_INSTRUMENT_COMMAND) {
                events.add(event);
            }
        }
    }

    @After
    public void closeLink() {
        // Runs after every test so a paired instrument and an open link do not carry into the next
        // test.
        InstrumentLinkTest.closeAll();
    }

    /**
     * Builds the failure message for the waitFor asserts. It holds the commands the instrument
     * received, the latest toast, the latest dialog's title (plus its message when it is an
     * AlertDialog), and the shell's current element.
     */
    static String seen(StandInInstrument instrument) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return instrument.commands + " | toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " | dialog " + (dialog == null ? null : shadowOf(dialog).getTitle() + " "
                + (dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog).getMessage() : ""))
                + " | element " + MainPagerActivity.currentElement;
    }

    /** Starts the app and opens a saved project with one appliance "Kettle" of this type. */
    public static MainPagerActivity openBench(int baseObjectId) throws Exception {
        StartTest.startApp();
        BaseStructureProject project = BaseStructureProject.CreateNew("bench", InstrumentLinkTest.projectsFolder());
        StructureObject appliance = new StructureObject("guid-1");
        appliance.setBaseObjectId(baseObjectId);
        appliance.setName("Kettle");
        appliance.setParentId("-1");
        // Pairs of structure-parameter id and value. The autotest line checked later begins
        // "12;Kettle;A001;C7;24;", which are the values of ids 255, 194, 195, 212 and 215 in that
        // order.
        String[][] values = {{"194", "Kettle"}, {"195", "A001"}, {"255", "12"}, {"212", "C7"}, {"215", "24"}};
        for (String[] value : values) {
            appliance.getStructureParameters().getById(Integer.parseInt(value[0])).setValue(new DataValue(value[1]));
        }
        project.get_baseStructureList().add(appliance);
        assertTrue(project.saveProject());
        // The project is opened in the shell under the name given to CreateNew.
        return InstrumentLinkTest.openProject("bench");
    }

    /** Taps the tree row of the element with this name; with check, ticks its box as well. */
    public static StructureResultHelper tapInTree(MainPagerActivity shell, String name, boolean check) throws Exception {
        ListView list = shell.findViewById(R.id.tree_list_tree);
        // The tree adapter fills after the project opens, so the test waits up to 10 s for rows
        // before scanning them.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10_000));
        TreeAdapter adapter = (TreeAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            StructureResultHelper element = adapter.getElementAt(i);
            if (name.equals(element.getName())) {
                // A row click selects the element. The check box is then clicked on a row view the
                // adapter makes anew for that position, not on the row shown on screen.
                list.performItemClick(list, i, 0);
                if (check) {
                    ((CheckBox) adapter.getView(i, null, list).findViewById(R.id.tree_element_CB)).performClick();
                }
                // Idling delivers the work the clicks posted before the element is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return element;
            }
        }
        // Reached only when no row's name matches.
        throw new AssertionError(name + " not in the tree");
    }

    /** The demo notice of an unactivated instrument runs its 10 s before the job goes on. */
    static void sitOutDemoDelay() {
        // Idling 11 s, one second beyond the notice's 10 s, runs the delayed continuation in the
        // looper's virtual time without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    static Fragment controls(MainPagerActivity shell) {
        return shell.getSupportFragmentManager().findFragmentByTag("instrument_controls_fragment");
    }

    @Test
    public void anAutotestIsStartedSavedAndPrintedOnTheInstrument() throws Exception {
        MainPagerActivity shell = openBench(42);
        StandInInstrument instrument = InstrumentLinkTest.checksumInstrument();
        instrument.printBuffer = "N\r\nA10,10,0,2,1,1,N,\"PASS\"\r\nP1\r\n";
        InstrumentLink.pair("PAT tester", ADDRESS, instrument);
        InstrumentLinkTest.pickDevice(shell);
        assertTrue(identified(ChecksumProtocol.class, "12345678"));
        tapInTree(shell, "Kettle", false);

        shell.findViewById(R.id.context_start_button).performClick();
        sitOutDemoDelay();

        // The first argument of this assertTrue is the message, so a timeout reports what the
        // instrument and the UI showed.
        assertTrue(seen(instrument), waitFor(() -> instrument.startedTests.size() == 1, 5_000));
        // Only the prefix built from the appliance's values is fixed; the rest of the line is not
        // checked.
        assertTrue(instrument.startedTests.get(0).startsWith("12;Kettle;A001;C7;24;"));
        assertTrue(waitFor(() -> controls(shell) != null && controls(shell).getView() != null, 10_000));

        Posted posted = new Posted();
        // Registered before the save and print clicks so that the print event cannot be missed.
        EventBus.getDefault().register(posted);
        controls(shell).getView().findViewById(R.id.button_save).performClick();
        assertTrue(waitFor(() -> instrument.savedTests.size() == 1, 5_000));
        String saved = instrument.savedTests.get(0);
        // A saved entry is the started line, a bar, then the result. The result part has five
        // semicolon-separated fields; the -1 limit keeps trailing empty fields in that count.
        assertTrue(saved.startsWith(instrument.startedTests.get(0) + "|"));
        assertEquals(5, saved.substring(saved.indexOf('|') + 1).split(";", -1).length);
        controls(shell).getView().findViewById(R.id.button_print).performClick();
        assertTrue(waitFor(() -> posted.events.size() == 1, 10_000));
        // The print command must be among the instrument's commands, and the label returns in the
        // posted event's data.
        assertTrue(instrument.commands.contains("~PRINT;4;5\r"));
        assertEquals("PRINTBUF;4;5;4E0D0A4131302C31302C302C322C312C312C4E2C2250415353220D0A50310D0A\r",
                posted.events.get(0).getData());
        EventBus.getDefault().unregister(posted);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text contains the given text,
     * whatever the view's visibility.
     */
    static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView
                && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aScannedResultPayloadOpensTheResultDialog() throws Exception {
        MainPagerActivity shell = InstrumentLinkTest.openShell();
        android.content.Intent scan = new android.content.Intent()
                .putExtra("SCAN_RESULT", "V1\n42;A001;12345678;Tester;Store 1\nM;Kettle model;1\nD;170620251355;3\n")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");

        // The scan result is handed straight to onActivityResult with request code 8 and
        // RESULT_OK, so no scanner activity is involved.
        shell.onActivityResult(8, android.app.Activity.RESULT_OK, scan);

        assertTrue(waitFor(() -> {
            androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                    shell.getSupportFragmentManager().findFragmentByTag("result_dialog");
            // The fragment can be present before its dialog exists, so both are checked before the
            // view is read.
            if (dialog == null || dialog.getDialog() == null) {
                return false;
            }
            View shownView = dialog.getDialog().getWindow().getDecorView();
            return shows(shownView, "Store 1") && shows(shownView, "2025");
        }, 10_000));

        // Repeat asks the shell to start the payload's autotest again by its short code.
        Starts collector = new Starts();
        List<BtEvent> starts = collector.events;
        // The collector is registered only around the click, so only the command posted by the
        // Repeat button is gathered; the size check after unregistering relies on that post
        // happening during the click.
        EventBus.getDefault().register(collector);
        ((androidx.fragment.app.DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("result_dialog"))
                .getDialog().findViewById(R.id.qr_repeat_autotest_button).performClick();
        EventBus.getDefault().unregister(collector);
        assertEquals(1, starts.size());
        assertEquals(events.BtCommand.BT_START_MEASUREMENT_USING_SHORTCODE, starts.get(0).getCommand());
        // Type 42 sends model~ and the dialog's five fields, each cut to its field's length.
        assertEquals("42~A001;12345678;Tester;3;Ket", starts.get(0).getData());
    }

    @Test
    public void downloadWithNothingSelectedAsksForAnElement() throws Exception {
        MainPagerActivity shell = openBench(42);
        InstrumentLink.pair("PAT tester", ADDRESS, InstrumentLinkTest.checksumInstrument());
        InstrumentLinkTest.pickDevice(shell);
        assertTrue(identified(ChecksumProtocol.class, "12345678"));
        // Clearing the selection after pairing sends the download down its no-element branch,
        // which shows a toast.
        shell.setSelectedElement(null);

        shell.findViewById(R.id.downloadButton).performClick();
        // Runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(shell.getString(R.string.select_element_for_download),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemoteKeypadSendsItsKeysToTheInstrument() throws Exception {
        MainPagerActivity shell = InstrumentLinkTest.openShell();
        StandInInstrument instrument = InstrumentLinkTest.checksumInstrument();
        InstrumentLink.pair("PAT tester", ADDRESS, instrument);
        InstrumentLinkTest.pickDevice(shell);
        assertTrue(identified(ChecksumProtocol.class, "12345678"));

        shadowOf(shell).clickMenuItem(R.id.menu_bt_show_instrument_controls);
        assertTrue(waitFor(() -> controls(shell) != null && controls(shell).getView() != null, 5_000));
        View keypad = controls(shell).getView();
        // Six keys are pressed in this order, and the instrument must record their names in the
        // same order.
        for (int key : new int[]{R.id.button_up, R.id.button_down, R.id.button_tab, R.id.button_ok,
                R.id.button_mem, R.id.button_esc}) {
            keypad.findViewById(key).performClick();
        }

        assertTrue(waitFor(() -> instrument.keys.size() == 6, 5_000));
        assertEquals(List.of("UP", "DOWN", "TAB", "OK", "MEM", "ESC"), instrument.keys);
    }

    @Test
    public void checkedAppliancesAreUploadedAsTheRecordsTheAppBuilds() throws Exception {
        MainPagerActivity shell = openBench(54);
        StandInInstrument instrument = new StandInInstrument(22, 0);
        String[] fields = {"Tester S", "2.20", "1.1", "87654321", "01.01.2026", "Lab", "ENGLISH"};
        // The identity fields are copied into the instrument's own array; the serial among them is
        // what identified later expects together with SigmaProtocol.
        System.arraycopy(fields, 0, instrument.identityFields, 0, fields.length);
        InstrumentLink.pair("PAT tester S", ADDRESS, instrument);
        InstrumentLinkTest.pickDevice(shell);
        assertTrue(identified(SigmaProtocol.class, "87654321"));
        StructureResultHelper kettle = tapInTree(shell, "Kettle", true);
        // Ticking the box puts the appliance among the shell's checked items, which are what the
        // upload sends.
        assertTrue(shell.getCheckedItems().contains(kettle));

        shell.findViewById(R.id.uploadButton).performClick();
        sitOutDemoDelay();

        // At least three commands are awaited: index 1 must be the menu command and index 2 the
        // record, while index 0 is not checked.
        assertTrue(seen(instrument), waitFor(() -> instrument.commands.size() >= 3, 15_000));
        // The expected record is rebuilt with the calls the app uses. It is the appliance's Sigma
        // upload string plus its checksum over the ISO-8859-1 bytes, then framed by an SRE header
        // built from the record's length.
        String record = kettle.getStructureObject().GetUploadStringSigma(false);
        record += SigmaProtocol.checksumBytes(record.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        assertEquals(SigmaProtocol.buildMnuCommand(1), instrument.commands.get(1));
        assertEquals(SigmaProtocol.buildSreHeader(record.length()) + record, instrument.commands.get(2));
        assertNotNull(record);
    }
}
