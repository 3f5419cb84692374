/*
 * Drives the project shell and the dashboard under Robolectric against projects saved to the
 * project directory. Each test starts the app, saves one or more projects with the project helper
 * and opens a screen on them. It then waits for text to appear by repeatedly laying out the view
 * and searching it, since list rows only exist once laid out. Dialogs are reached through their
 * fragment tags with dialogRoot, and list rows are clicked by walking up from a found text view to
 * the list's direct child. Results are read from the active project, saved files, dialog fragment
 * fields or the shell's selection.
 */
package app.retest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.risk.RiskFragment;
import autotest.AutotestEntries;
import autotest.storage.AutotestDatabase;
import autotest2.TableDefinition;
import dashboard.DashboardActivity;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

/** Retests of a project and of all projects, and the Parameters tab's custom autotest and risk. */
@RunWith(RobolectricTestRunner.class)
public class RetestsAndParametersTest {

    /**
     * Set by openShell; the helpers below all act on it.
     */
    private MainPagerActivity shell;

    private static void layout(View root) {
        // Idling before layout lets pending work add views, and idling after lets anything posted
        // during layout run.
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; returns null if
     * none does.
     */
    private static View shown(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until root shows text, laying it out on each round; returns that view. */
    private static View await(View root, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        View found = null;
        while (found == null && System.currentTimeMillis() < deadline) {
            layout(root);
            found = shown(root, text);
            Thread.sleep(20);
        }
        // A timeout fails with a message naming the text, so callers never get null.
        assertTrue("shows " + text, found != null);
        return found;
    }

    /** A saved project of appliances with an id; days, when not null, puts the retest date that many days ahead. */
    private static String project(String name, String[] appliances, Integer[] days) {
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = BaseStructureProject.CreateNew(name, projects);
        for (int i = 0; i < appliances.length; i++) {
            StructureObject appliance = new StructureObject(appliances[i]);
            appliance.setBaseObjectId(42);
            appliance.setName(appliances[i]);
            appliance.setParentId("-1");
            // Each appliance's id is ID- plus its name, and the name also serves as its guid.
            appliance.getStructureParameters().getById(194).setValue(DataValue.CreateDataValue("ID-" + appliances[i], false));
            if (days[i] != null) {
                // The retest date is stored as dd.MM.yyyy HH:mm:ss text counted from now, so days
                // 10 gives a date ten days ahead.
                appliance.getStructureParameters().getById(257).setValue(DataValue.CreateDataValue(
                        DateTime.now().plusDays(days[i]).toString("dd.MM.yyyy HH:mm:ss"), false));
            }
            project.get_baseStructureList().add(appliance);
        }
        assertTrue(project.saveProject());
        return name;
    }

    private void openShell(Intent open, String element) throws InterruptedException {
        shell = Robolectric.buildActivity(MainPagerActivity.class, open).setup().get();
        // Waits until the given element shows, so the project has loaded before the test goes on.
        await(shell.getWindow().getDecorView(), element);
    }

    private void selectInTree(String name) throws InterruptedException {
        // The row is found by its text; the loop below then climbs from that TextView to the
        // tree's direct child, the only view getPositionForView can place.
        View row = await(shell.getWindow().getDecorView(), name);
        ListView tree = shell.findViewById(R.id.tree_list_tree);
        while (row.getParent() != tree) row = (View) row.getParent();
        int position = tree.getPositionForView(row);
        tree.performItemClick(row, position, tree.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View dialogRoot(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // The idle first lets pending fragment transactions run so the dialog can be found by its
        // tag.
        DialogFragment dialog = (DialogFragment) shell.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void aCustomAutotestIsPickedForAnApplianceAndShownReadOnly() throws Exception {
        StartTest.startApp();
        AutotestDatabase db = new AutotestDatabase(RuntimeEnvironment.getApplication());
        db.openDB();
        // One group with one autotest; the assertions below check that item 0 of the choice list
        // is this autotest.
        db.insertGroup("DELTA", "Main");
        db.insertAutotest("Kettle check", "DELTA", db.getLastGroupId("DELTA"), "F;1;1;10;0.3\r");
        db.closeDB();
        String name = project("custom", new String[]{"Kettle"}, new Integer[]{null});
        openShell(new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class).putExtra("project_to_open", name), "Kettle");
        selectInTree("Kettle");

        await(shell.getWindow().getDecorView(), shell.getString(R.string.custom_test_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the first item of the dialog the custom test button opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        AutotestEntries picked = InterLayerBase.getActiveProject().customAutotestEntries.find("Kettle");
        assertEquals("Kettle check", picked.name);
        assertEquals("F;1;1;10;0.3\r", picked.definition);
        // Saving writes the used autotests file; the loop polls it for up to 20 seconds until its
        // closing </Autotests> tag appears, so a file still being written is not taken as the
        // result.
        shadowOf(shell).clickMenuItem(R.id.tree_menu_save_project);
        File used = new File(StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true)
                + "/custom/" + BaseStructureProject.USED_AUTOTESTS_FILENAME);
        long saved = System.currentTimeMillis() + 20_000;
        String usedText = "";
        while (!usedText.contains("</Autotests>") && System.currentTimeMillis() < saved) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (used.exists()) usedText = new String(Files.readAllBytes(used.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(usedText, usedText.contains("Kettle check"));

        await(shell.getWindow().getDecorView(), shell.getString(R.string.check_autotest_button)).performClick();
        View check = dialogRoot("autotest_check_dialog");
        ExpandableListView tests = check.findViewById(R.id.expandableListDrateRex);
        // Groups load after the dialog opens, so it is laid out and polled for up to 20 seconds
        // until the adapter has any.
        long deadline = System.currentTimeMillis() + 20_000;
        while (tests.getExpandableListAdapter().getGroupCount() == 0 && System.currentTimeMillis() < deadline) {
            layout(check);
            Thread.sleep(20);
        }
        layout(check);
        // Group 1 is the earth bond test, the one the code enables; the check dialog can't change it.
        assertTrue(((TableDefinition) tests.getExpandableListAdapter().getGroup(1)).isEnabled());
        // Group position 1 minus the first visible position gives the child index of that group's
        // row view.
        assertFalse(tests.getChildAt(1 - tests.getFirstVisiblePosition()).findViewById(R.id.autotestEditorGroupEnabled).isEnabled());
    }

    @Test
    public void theRiskAssessmentReturnsTheRetestMonths() throws Exception {
        StartTest.startApp();
        String name = project("risk", new String[]{"Kettle"}, new Integer[]{null});
        openShell(new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class).putExtra("project_to_open", name), "Kettle");
        selectInTree("Kettle");

        await(shell.getWindow().getDecorView(), shell.getString(R.string.risk_calc)).performClick();
        // The risk button shows its dialog under this tag.
        View risk = dialogRoot("risk_dialog");
        // Offices & Shops, hand held, class I, trained, protected, infrequent, within parameters.
        ((Spinner) risk.findViewById(R.id.spinner)).setSelection(4);
        ((Spinner) risk.findViewById(R.id.spinner1)).setSelection(1);
        // Layout and idle let the spinner selections reach the fragment, which then fills its
        // result fields.
        layout(risk);
        RiskFragment dialog = (RiskFragment) shell.getSupportFragmentManager().findFragmentByTag("risk_dialog");
        assertEquals("Low", dialog.riskText.getText().toString());
        // The inspection period reads 24 followed by the month unit string.
        assertEquals("24 " + shell.getString(R.string.unit_month), dialog.inspectionTestingText.getText().toString());
        // The months go back to the retest period field (215), whose input filter takes only the
        // instrument character list; that list is blank in the code, so the field stays empty.
    }

    @Test
    public void upcomingRetestsOfTheProjectFollowTheDateFilterAndOpenTheElement() throws Exception {
        StartTest.startApp();
        // Retest dates 10 days ahead, 60 days ahead and none.
        String name = project("plan", new String[]{"Soon", "Later", "Never"}, new Integer[]{10, 60, null});
        openShell(new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class).putExtra("project_to_open", name), "Soon");

        shadowOf(shell).clickMenuItem(R.id.upcoming_retest_module);
        View retests = dialogRoot("upcoming_retest_module");
        layout(retests);
        ListView list = retests.findViewById(R.id.upcomming_retest_element_list);
        // With the default date filter only Soon, 10 days ahead, is listed; Later at 60 days and
        // Never, without a date, are not.
        assertEquals(1, list.getCount());

        retests.findViewById(R.id.upcoming_retest_dialog_period_selection_button).performClick();
        View filter = dialogRoot("datetime_filter_dialog");
        // The filter's end moves to 90 days ahead; DatePicker months count from 0 and Joda's from
        // 1, hence the minus one.
        DateTime to = DateTime.now().plusDays(90);
        ((DatePicker) filter.findViewById(R.id.datePickerTo)).updateDate(to.getYear(), to.getMonthOfYear() - 1, to.getDayOfMonth());
        filter.findViewById(R.id.date_dialog_ok_button).performClick();
        layout(retests);
        // Later now falls inside the range too, giving two rows; Never still has no date.
        assertEquals(2, list.getCount());

        View later = await(retests, "Later");
        while (later.getParent() != list) later = (View) later.getParent();
        // Clicking the row at its list position makes the shell select that element.
        list.performItemClick(later, list.getPositionForView(later), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", shell.getSelectedElement().getStructureObject().getName());
    }

    @Test
    public void upcomingRetestsOfAllProjectsOpenTheProject() throws Exception {
        StartTest.startApp();
        // Retest dates 5 and 200 days ahead in one project, and none in the other.
        project("shop", new String[]{"Kettle", "Lamp"}, new Integer[]{5, 200});
        project("office", new String[]{"Printer"}, new Integer[]{null});
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_upcoming_retests).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View retests = ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("upcoming_retests"))
                .getDialog().getWindow().getDecorView();
        // Rows appear only once the search has run, so the test waits for Kettle to show.
        retests.findViewById(R.id.buttonStartSearch).performClick();
        View kettle = await(retests, "Kettle");
        ListView list = retests.findViewById(R.id.upcomming_retest_element_list);
        // Two rows are listed for these projects.
        assertEquals(2, list.getCount());

        while (kettle.getParent() != list) kettle = (View) kettle.getParent();
        list.performItemClick(kettle, list.getPositionForView(kettle), 0);
        // Clicking a row starts the shell; openShell builds it from that intent and waits for
        // Lamp, another appliance of the same project.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        openShell(open, "Lamp");
        // The opened project is shop, the one holding Kettle.
        assertEquals("shop", InterLayerBase.getActiveProject().getProjectName());
    }
}
