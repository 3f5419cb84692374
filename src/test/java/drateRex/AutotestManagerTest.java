/*
 * Drives the Delta autotest manager under Robolectric, from opening it off the dashboard through
 * dialogs, the expandable list and the options menu, and checks the outcome in AutotestDatabase
 * rather than only on screen. openManager sets the shared fields manager, managerController and
 * list, so it must run before any helper that uses them. Each UI action ends in idle, which drains
 * the main looper and lays out the window at a fixed size so list rows exist as child views. The
 * file and instrument tests poll with deadlines, because imports and transfers finish only after
 * later main-looper passes.
 */
package drateRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.view.ActionMode;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import autotest.AutotestCollection;
import autotest.AutotestEntries;
import autotest.AutotestFragment;
import autotest.AutotestWriter;
import autotest.storage.AutotestDatabase;
import bt.DeviceListActivity;
import dashboard.DashboardActivity;
import drateRex.autotestEdit.DrateRexActivity;
import drateRex.autotestsSelection.AutotestSelectionFragment;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.ProjectFileTest;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import standin.instrument.InstrumentLink;
import standin.instrument.InstrumentLinkTest;
import standin.instrument.StandInInstrument;
import storage.StorageUtils;

/** The autotest manager of the Delta table, opened from the dashboard, and its editor. */
@RunWith(RobolectricTestRunner.class)
public class AutotestManagerTest {

    /**
     * Set by openManager and used by every helper; the controller is kept so pickInstrument can
     * move the manager through its lifecycle.
     */
    private AutotestActivity manager;
    private ActivityController<AutotestActivity> managerController;
    private ExpandableListView list;

    /**
     * The first idle runs posted work. Measuring and laying out at 1080 by 1920 then makes the
     * list create its row views, which getChildAt needs. The second idle runs anything the layout
     * posted.
     */
    private static void idle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that also tests the root itself and returns the first view of the type,
     * or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types text into the name dialog just shown and presses Ok. */
    private void answer(String text) {
        // Assumes the latest alert dialog is the name prompt, and types into the first EditText
        // found in its window.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(manager);
    }

    private void click(int id) {
        manager.findViewById(id).performClick();
        idle(manager);
    }

    /**
     * Turns a packed position into a flat one, then into a child index by subtracting the first
     * visible position. Only laid-out rows are children, so a row beyond the 1920-pixel layout
     * gives null.
     */
    private View row(long packed) {
        int flat = list.getFlatListPosition(packed);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private void clickRow(long packed) {
        // Passes the row view and its flat position to the list's click handling; the id argument
        // is 0.
        list.performItemClick(row(packed), list.getFlatListPosition(packed), 0);
        idle(manager);
    }

    private ActionMode longClickRow(long packed) throws Exception {
        int flat = list.getFlatListPosition(packed);
        // The long-click listener is called directly with the row, not through a simulated touch.
        // The fragment keeps the resulting action mode in a private field, which is read by
        // reflection so the tests can drive its menu.
        list.getOnItemLongClickListener().onItemLongClick(list, row(packed), flat, list.getItemIdAtPosition(flat));
        idle(manager);
        Field mode = AutotestSelectionFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(selection());
    }

    /**
     * Tags used by the tests are "group,child", for example "0,0" for the first autotest of the
     * first group and "0,-1" before deleting a group.
     */
    private void check(String tag) {
        ((CheckBox) list.findViewWithTag(tag)).performClick();
        idle(manager);
    }

    private void menu(int id) {
        shadowOf(manager).clickMenuItem(id);
        idle(manager);
    }

    private AutotestSelectionFragment selection() {
        return (AutotestSelectionFragment) manager.getSupportFragmentManager().findFragmentById(R.id.autotestSelectionFragmentFrame);
    }

    /** Dashboard, autotest editor, first instrument of the list: the Delta table's manager. */
    private void openManager() throws Exception {
        StartTest.startApp();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_autotests).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // Choosing the first item of the instrument dialog must put 86 into the
        // selected-instrument extra of the intent that opens the manager.
        assertEquals(86, next.getIntExtra("si.melnerix.autotest.selectedInstrument", 0));
        managerController = Robolectric.buildActivity(AutotestActivity.class, next).setup();
        manager = managerController.get();
        idle(manager);
        list = manager.findViewById(R.id.autotest_list);
    }

    /** A group "Main" holding the autotest "Kettle". */
    private void addGroupAndAutotest() {
        // Clicking group 0 before adding puts the new autotest into Main, which stored() reports
        // as "Kettle@Main".
        click(R.id.group_add_button);
        answer("Main");
        clickRow(ExpandableListView.getPackedPositionForGroup(0));
        click(R.id.autotest_add_button);
        answer("Kettle");
    }

    /** "name@groupName" of each Delta autotest, in row order. */
    private static List<String> stored() {
        // Opens its own database handle on each call, so it reads what the manager has already
        // written.
        AutotestDatabase db = new AutotestDatabase(RuntimeEnvironment.getApplication());
        db.openDB();
        List<String> rows = new ArrayList<>();
        Cursor c = db.getAllItemsCursor("DELTA");
        // The loop reads the current row before calling moveToNext, so it depends on the cursor
        // already sitting on its first row; an empty cursor skips the loop.
        for (boolean on = c.getCount() > 0; on; on = c.moveToNext()) {
            Cursor g = db.getAllGroupsCursor("DELTA");
            String group = "?";
            for (boolean gon = g.getCount() > 0; gon; gon = g.moveToNext()) {
                // The groups cursor is reopened and fully scanned for each autotest, and column 2
                // of both tables is matched. The name comes from column 1, the last match wins,
                // and "?" stays when nothing matches.
                if (g.getLong(2) == c.getLong(2)) group = g.getString(1);
            }
            g.close();
            rows.add(c.getString(1) + "@" + group);
        }
        c.close();
        db.closeDB();
        return rows;
    }

    private static int groupCount() {
        AutotestDatabase db = new AutotestDatabase(RuntimeEnvironment.getApplication());
        db.openDB();
        Cursor g = db.getAllGroupsCursor("DELTA");
        int count = g.getCount();
        g.close();
        db.closeDB();
        return count;
    }

    @Test
    public void theManagerAddsRenamesCopiesCutsAndDeletes() throws Exception {
        openManager();
        addGroupAndAutotest();
        click(R.id.group_add_button);
        // The empty group "Spare" becomes group 1, the paste target of the copy and cut steps.
        answer("Spare");
        assertEquals(List.of("Kettle@Main"), stored());

        // Long-pressing the first autotest and choosing update opens the name prompt, so answering
        // renames Kettle to Toaster in place.
        longClickRow(ExpandableListView.getPackedPositionForChild(0, 0))
                .getMenu().performIdentifierAction(R.id.contextual_list_update, 0);
        idle(manager);
        answer("Toaster");
        assertEquals(List.of("Toaster@Main"), stored());

        check("0,0");
        // The action mode stays open while group 1 is clicked as the paste target, so the same
        // mode's menu performs the paste.
        ActionMode mode = longClickRow(ExpandableListView.getPackedPositionForChild(0, 0));
        mode.getMenu().performIdentifierAction(R.id.contextual_list_copy, 0);
        clickRow(ExpandableListView.getPackedPositionForGroup(1));
        mode.getMenu().performIdentifierAction(R.id.contextual_list_paste, 0);
        idle(manager);
        assertEquals(List.of("Toaster@Main", "Toaster@Spare"), stored());

        check("0,0");
        mode = longClickRow(ExpandableListView.getPackedPositionForChild(0, 0));
        mode.getMenu().performIdentifierAction(R.id.contextual_list_cut, 0);
        clickRow(ExpandableListView.getPackedPositionForGroup(1));
        mode.getMenu().performIdentifierAction(R.id.contextual_list_paste, 0);
        idle(manager);
        // After the cut, the original moves from Main to Spare, so both rows report Spare.
        assertEquals(List.of("Toaster@Spare", "Toaster@Spare"), stored());

        // With Main emptied by the cut, checking its group row and confirming the delete drops the
        // group count to 1 and leaves both autotests in place.
        check("0,-1");
        click(R.id.autotest_delete_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(manager);
        assertEquals(1, groupCount());
        assertEquals(List.of("Toaster@Spare", "Toaster@Spare"), stored());
    }

    @Test
    public void theEditorSavesTheEditedTestsAsTheAutotestCode() throws Exception {
        openManager();
        addGroupAndAutotest();
        // Clicking an autotest row starts the editor for it, recorded as the manager's next
        // started activity.
        clickRow(ExpandableListView.getPackedPositionForChild(0, 0));
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(DrateRexActivity.class.getName(), next.getComponent().getClassName());

        DrateRexActivity editor = Robolectric.buildActivity(DrateRexActivity.class, next).setup().get();
        ExpandableListView tests = editor.findViewById(R.id.expandableListDrateRex);
        // The editor's test list fills after the activity is built, so the loop idles for up to 20
        // seconds until groups appear; on timeout the steps below fail.
        long deadline = System.currentTimeMillis() + 20_000;
        while (tests.getExpandableListAdapter().getGroupCount() == 0 && System.currentTimeMillis() < deadline) {
            idle(editor);
            Thread.sleep(20);
        }
        // Group 1 of the Delta definitions is the earth bond test: enable it, pick 10 A (its first row).
        long earthBond = ExpandableListView.getPackedPositionForGroup(1);
        tests.performItemClick(null, tests.getFlatListPosition(earthBond), 0);
        idle(editor);
        View groupRow = tests.getChildAt(tests.getFlatListPosition(earthBond) - tests.getFirstVisiblePosition());
        ((CheckBox) groupRow.findViewById(R.id.autotestEditorGroupEnabled)).performClick();
        // Child 0 of group 1 is the row whose spinner gets selection 1.
        int current = tests.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        ((Spinner) tests.getChildAt(current - tests.getFirstVisiblePosition())
                .findViewById(R.id.autotestEditorParameterValue)).setSelection(1);
        idle(editor);
        // A second click on the group row comes before the database read, which expects the edited
        // code to be stored by then.
        tests.performItemClick(null, tests.getFlatListPosition(earthBond), 0);
        idle(editor);

        AutotestDatabase db = new AutotestDatabase(RuntimeEnvironment.getApplication());
        db.openDB();
        Cursor c = db.getAllItemsCursor("DELTA");
        // getLong(0) is read without a move, which relies on the cursor starting on its first row,
        // as in stored().
        String code = db.getAutotestDataById(c.getLong(0), "DELTA");
        c.close();
        // The stored code is passed as the failure message, so a mismatch shows what was saved.
        assertTrue(code, code.startsWith("F;1;1;10;"));
    }

    @Test
    public void exportAllWritesTheAxmlFileAndShareSendsTheCheckedOnes() throws Exception {
        openManager();
        addGroupAndAutotest();

        // Exporting to a shared location first asks for a document tree; receiveResult hands back
        // a tree URI as the user's choice.
        menu(R.id.export_autotests_shared_location);
        ShadowActivity.IntentForResult tree = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.intent.getAction());
        shadowOf(manager).receiveResult(tree.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAutotests")));
        idle(manager);

        menu(R.id.export_autotests);
        answer("Shop");
        // The export is read from the export directory under the answered name plus the autotest
        // extension, and must hold the autotest name and its group written as "1:Main".
        File exported = new File(StorageUtils.getDirectory(RuntimeEnvironment.getApplication(), InterLayerBase.EXPORT_DIRECTORY, true)
                + "/Shop" + BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION);
        String text = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Kettle") && text.contains("1:Main"));

        check("0,0");
        menu(R.id.share_autotest_checked);
        answer("Checked");
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent; the stream URI
        // ends in the answered name, and the same file sits in the external cache directory.
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Checked" + BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION));
        File shared = new File(manager.getExternalCacheDir(), "Checked" + BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION);
        assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8).contains("Kettle"));
    }

    @Test
    public void anAxmlFileAndAProjectsUsedAutotestsAreImported() throws Exception {
        openManager();
        // The input file is built directly with AutotestWriter, with one Delta entry in the group
        // "7:Workshop".
        AutotestCollection file = new AutotestCollection();
        AutotestEntries entry = new AutotestEntries(0, "Drill", "F;1;1;10;0.3\r", "1");
        entry.standard = "DELTA";
        entry.groupName = "7:Workshop";
        file.add(entry);
        File axml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in" + BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION);
        assertTrue(AutotestWriter.write(axml, file));

        menu(R.id.import_autotests);
        // Import first shows a MaterialDialog; its positive button leads to the file picker,
        // answered with a file URI of the written file.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        idle(manager);
        ShadowActivity.IntentForResult pick = shadowOf(manager).getNextStartedActivityForResult();
        shadowOf(manager).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(axml)));
        long deadline = System.currentTimeMillis() + 20_000;
        // The import finishes only after later idles, so stored() is polled for up to 20 seconds.
        while (stored().isEmpty() && System.currentTimeMillis() < deadline) {
            idle(manager);
            Thread.sleep(20);
        }
        // The group is stored as "Workshop", without the "7:" prefix it had in the file.
        assertEquals(List.of("Drill@Workshop"), stored());

        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        // A saved project "garage" gets a list of used custom autotests, which the projects import
        // reads through the explorer's result extras.
        BaseStructureProject project = ProjectFileTest.savedProject(projects, "garage");
        AutotestEntries used = new AutotestEntries(3, "Grinder", "F;1;1;25;0.1\r", "guid-1");
        used.standard = "DELTA";
        project.customAutotestEntries.add(used);
        assertTrue(project.saveCustomAutotestsUsed());

        menu(R.id.import_autotests_from_projects);
        ShadowActivity.IntentForResult explorer = shadowOf(manager).getNextStartedActivityForResult();
        shadowOf(manager).receiveResult(explorer.intent, Activity.RESULT_OK, new Intent()
                .putExtra("projectPadfFilename", "garage.padf").putExtra("projectDir", projects + "/garage"));
        deadline = System.currentTimeMillis() + 20_000;
        while (stored().size() < 2 && System.currentTimeMillis() < deadline) {
            idle(manager);
            Thread.sleep(20);
        }
        // The autotest taken from the project lands in a group named after the project.
        assertEquals(List.of("Drill@Workshop", "Grinder@garage"), stored());
    }

    /** The user picks the stand-in from the device list the manager opens (over it) for a transfer. */
    private void pickInstrument() {
        // The manager started the device list for a result. Stopping the manager, picking the
        // first paired row, then restart, receiveResult and resume follows the order of a real
        // return from an activity on top.
        ShadowActivity.IntentForResult pick = shadowOf(manager).getNextStartedActivityForResult();
        managerController.pause().stop();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView paired = devices.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        managerController.restart();
        shadowOf(manager).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        managerController.resume();
        idle(manager);
    }

    @Test
    public void aCheckedAutotestIsUploadedToTheInstrumentAndDownloadedBack() throws Exception {
        openManager();
        addGroupAndAutotest();
        AutotestDatabase db = new AutotestDatabase(RuntimeEnvironment.getApplication());
        db.openDB();
        Cursor c = db.getAllItemsCursor("DELTA");
        // The first autotest's code is replaced with two lines, so the upload must carry both.
        db.updateAutotestData(c.getLong(0), "F;1;1;10;0.3\rF;4;1;500;1\r", "DELTA");
        c.close();
        db.closeDB();
        InstrumentLink link = InstrumentLink.pair("PAT tester", InstrumentLinkTest.ADDRESS, InstrumentLinkTest.checksumInstrument());
        StandInInstrument instrument = link.instrument;

        check("0,0");
        menu(R.id.action_upload_autotest);
        pickInstrument();
        // Serial 12345678 is not activated: the demo notice, the delay, then the transfer.
        assertTrue(InstrumentLinkTest.waitFor(() ->
                manager.getSupportFragmentManager().findFragmentByTag("demoexpireddialog") != null, 20_000));
        // MEX marks the end of the upload; the first command must be MWH, and everything between
        // them must join into the exact framed autotest.
        assertTrue(InstrumentLinkTest.waitFor(() -> instrument.commands.contains("MEX\r"), 30_000));
        assertEquals("MWH\r", instrument.commands.get(0));
        assertEquals("MSA;1;Kettle\r{\rF;1;1;10;0.3\rF;4;1;500;1\r}\r",
                String.join("", instrument.commands.subList(1, instrument.commands.indexOf("MEX\r"))));

        // The link is broken so the download goes through a fresh device pick.
        link.breakLink();
        menu(R.id.action_download_autotest);
        pickInstrument();
        String group = manager.getString(R.string.add_group);
        assertTrue(InstrumentLinkTest.waitFor(() -> stored().size() == 2, 40_000));
        // The downloaded copy is stored in a new group named by the add_group string, after the
        // original.
        assertEquals(List.of("Kettle@Main", "Kettle@" + group), stored());
        assertTrue(String.join("", instrument.commands).contains("MSG;1\rMSG;2\rMEX\r"));
        db.openDB();
        c = db.getAllItemsCursor("DELTA");
        // moveToLast reads the newest row, the downloaded copy, whose code must equal the uploaded
        // one.
        c.moveToLast();
        assertEquals("F;1;1;10;0.3\rF;4;1;500;1\r", db.getAutotestDataById(c.getLong(0), "DELTA"));
        c.close();
        db.closeDB();
        InstrumentLinkTest.closeAll();
    }

    @Test
    public void autotestsDownloadedWhileTheManagerIsStoppedAreImportedWhenItResumes() throws Exception {
        openManager();
        StandInInstrument instrument = InstrumentLink.pair("PAT tester", InstrumentLinkTest.ADDRESS,
                InstrumentLinkTest.checksumInstrument()).instrument;
        instrument.autotests.put(1, "N;Kettle\rF;1;1;10;0.3\r");

        menu(R.id.action_download_autotest);
        pickInstrument();
        // The manager is stopped right after the pick, so the transfer finishes while it is not
        // running.
        managerController.pause().stop();
        AutotestFragment transfer = (AutotestFragment) manager.getSupportFragmentManager()
                .findFragmentByTag(manager.uploadFragmentTag);
        // The transfer fragment reports completion, yet nothing is stored while the manager stays
        // stopped.
        assertTrue(InstrumentLinkTest.waitFor(transfer::isFinished, 40_000));
        assertTrue(stored().isEmpty());

        // Restart and resume must then import the finished download, giving exactly one stored
        // autotest.
        managerController.restart().resume();
        assertTrue(InstrumentLinkTest.waitFor(() -> stored().size() == 1, 20_000));
        InstrumentLinkTest.closeAll();
    }
}
