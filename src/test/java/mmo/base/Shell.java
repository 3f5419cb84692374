/*
 * Static helpers shared by the Robolectric tests. open writes a fresh four-element project to disk
 * and starts MainPagerActivity on it, and the other helpers act on that one activity held in the
 * static shell. Each tap, click or menu pick idles the main looper afterwards so posted work runs
 * before the caller checks. waitFor repeats that idling for work that finishes later. Every test
 * class shown calls close from its @After.
 */
package mmo.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.result.StructureResultHelper;
import app.tree.TreeAdapter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

/** Drives the project shell as the user does: a saved project opened from the start, its tree, menus and dialogs. */
public final class Shell {

    /**
     * Set by open; the other helpers read it, so they need open to have run.
     */
    public static MainPagerActivity shell;
    public static ActivityController<MainPagerActivity> controller;
    /**
     * Path of the app's project directory, set by open; saved and the tests build DataSource.padf
     * paths under it.
     */
    public static String projects;

    /** Starts the app and opens project name: Site (36) holding Room (37), Kettle and Toaster (42). */
    public static MainPagerActivity open(String name) throws Exception {
        // FileProvider keeps its roots per authority in a static map; each test has new folders.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        // startApp comes first, as the path lookup below takes its context from InterLayerBase.
        StartTest.startApp();
        projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = BaseStructureProject.CreateNew(name, projects);
        // Site takes "-1" as its parent id and the three others take site-1, so the tree opens
        // with four nodes in the order added.
        project.get_baseStructureList().add(element("site-1", 36, "Site", "-1"));
        project.get_baseStructureList().add(element("room-1", 37, "Room", "site-1"));
        project.get_baseStructureList().add(element("guid-1", 42, "Kettle", "site-1"));
        StructureObject toaster = element("guid-2", 42, "Toaster", "site-1");
        project.get_baseStructureList().add(toaster);
        // The toaster has one measurement: a passed visual inspection.
        StructureMeasurementObject inspection = new StructureMeasurementObject("M-visual-1", 66);
        StructureMeasurementResult result = new StructureMeasurementResult(239);
        result.addValue("0");
        result.setStatus(StatusEnum.Ok);
        inspection.getMeasurementParameters().getById(1).setValue(new DataValue("01.02.2026 10:00:00"));
        inspection.addResult(result);
        inspection.setStatus(StatusEnum.Ok);
        StructureInstrument instrument = new StructureInstrument("bench", "bench");
        inspection.setStructureInstrument(instrument);
        project.addInstrument(instrument);
        toaster.getStructureMeasurements().add(inspection);
        // The intent carries only the name, so the project must be on disk before the activity is
        // built.
        assertTrue(project.saveProject());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class)
                .putExtra("project_to_open", name);
        controller = Robolectric.buildActivity(MainPagerActivity.class, open).setup();
        shell = controller.get();
        // Waiting for all four nodes means every later helper sees the whole project in the tree.
        waitFor(() -> treeviewFragment.getStructureTree() != null
                && treeviewFragment.getStructureTree().getNodeList().size() == 4);
        return shell;
    }

    /** Ends the shell, so that its pages leave the event bus before the next test. */
    public static void close() {
        // A null controller means no shell is open or close already ran; a destroyed shell is not
        // driven through the lifecycle again.
        if (controller != null && !shell.isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    public static StructureObject element(String guid, int baseObjectId, String name, String parent) {
        StructureObject element = new StructureObject(guid);
        element.setBaseObjectId(baseObjectId);
        element.setParentId(parent);
        // The name is set through StructureResultHelper, the same wrapper the tree shows, not on
        // the element directly.
        new StructureResultHelper(element, null, false).setName(name);
        return element;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Example: a condition already true returns at once without idling; one that never holds
        // loops for about 30 s, one idle and a 20 ms sleep per pass, then fails the assertion
        // below.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static treeviewFragment treePage() {
        return (treeviewFragment) shell.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof treeviewFragment).findFirst().get();
    }

    /** Taps the tree row showing name. */
    public static StructureResultHelper select(String name) {
        ListView list = treePage().getTreeList();
        // The adapter holds the visible rows in order; the first row whose name equals the
        // argument is tapped, with a freshly built row view.
        TreeAdapter adapter = treePage().getLoadingIndicator();
        for (int i = 0; i < adapter.getCount(); i++) {
            StructureResultHelper element = (StructureResultHelper) adapter.getElementAt(i);
            if (name.equals(element.getName())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return element;
            }
        }
        // Reached when no row in the adapter carries that name.
        throw new AssertionError("no row " + name);
    }

    public static void click(int id) {
        shell.findViewById(id).performClick();
        idle();
    }

    public static void menu(int id) {
        // The menu item is clicked through the activity's shadow, which calls the activity's item
        // handler without opening the menu.
        shadowOf(shell).clickMenuItem(id);
        idle();
    }

    /** Whether view or one of its children shows text. */
    public static boolean shows(View view, String text) {
        // Only TextViews that are shown, with all ancestors visible, count, and the match is a
        // substring; Buttons count too, being TextViews.
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Shows the pager's page (0 tree, 1 parameters, 2 attachments, 3 measurements) and lays the screen out. */
    public static void page(int position) {
        ((androidx.viewpager.widget.ViewPager) shell.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
        View root = shell.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the views of the chosen page real sizes
        // and positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    public static DialogFragment dialog(String tag) {
        return (DialogFragment) shell.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the button of the last alert dialog shown. */
    public static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be an AlertDialog of either kind; anything else fails the cast,
        // and a missing button gives a NullPointerException on the click.
        View view = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        idle();
    }

    /** Saves from the tree page's menu and waits for the save to end. */
    public static void save() throws InterruptedException {
        // Fails by timeout if nothing changed, so call save only after an edit; page 0 then makes
        // sure it is the tree page's menu that is acted on.
        waitFor(() -> InterLayerBase.getActiveProject().get_projectHasChanged());
        page(0);
        menu(R.id.tree_menu_save_project);
        waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());
    }

    /** The elements of project name as read back from its DataSource.padf. */
    public static StructureObjects saved(String name) throws Exception {
        // Reads the file into a new project object, so the result shows what was written, not the
        // open project in memory.
        BaseStructureProject project = BaseStructureProject.OpenExistingProject(new File(projects + "/" + name + "/DataSource.padf"));
        project.LoadProjectStructureObjects(true);
        return project.get_baseStructureList();
    }

    public static StructureObject named(StructureObjects list, String name) {
        for (StructureObject element : list) {
            if (name.equals(element.getName())) return element;
        }
        return null;
    }
}
