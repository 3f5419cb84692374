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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.result.StructureResultHelper;
import app.tree.TreeAdapter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObjects;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

/** Drives the project shell as the user does: a saved project opened from the start, its tree, menus and dialogs. */
public final class Shell {

    public static MainPagerActivity shell;
    public static String projects;

    /** Starts the app and opens project name: Site (36) holding Room (37), Kettle and Toaster (42). */
    public static MainPagerActivity open(String name) throws Exception {
        StartTest.startApp();
        projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = BaseStructureProject.CreateNew(name, projects);
        project.get_baseStructureList().add(element("site-1", 36, "Site", "-1"));
        project.get_baseStructureList().add(element("room-1", 37, "Room", "site-1"));
        project.get_baseStructureList().add(element("guid-1", 42, "Kettle", "site-1"));
        project.get_baseStructureList().add(element("guid-2", 42, "Toaster", "site-1"));
        assertTrue(project.saveProject());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class)
                .putExtra("project_to_open", name);
        shell = Robolectric.buildActivity(MainPagerActivity.class, open).setup().get();
        waitFor(() -> treeviewFragment.getStructureTree() != null
                && treeviewFragment.getStructureTree().getNodeList().size() == 4);
        return shell;
    }

    public static StructureObject element(String guid, int baseObjectId, String name, String parent) {
        StructureObject element = new StructureObject(guid);
        element.setBaseObjectId(baseObjectId);
        element.setName(name);
        element.setParentId(parent);
        return element;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
        TreeAdapter adapter = treePage().getLoadingIndicator();
        for (int i = 0; i < adapter.getCount(); i++) {
            StructureResultHelper element = (StructureResultHelper) adapter.getElementAt(i);
            if (name.equals(element.getName())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return element;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static void click(int id) {
        shell.findViewById(id).performClick();
        idle();
    }

    public static void menu(int id) {
        shadowOf(shell).clickMenuItem(id);
        idle();
    }

    public static DialogFragment dialog(String tag) {
        return (DialogFragment) shell.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the button of the last alert dialog shown. */
    public static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        idle();
    }

    /** Saves from the tree page's menu and waits for the save to end. */
    public static void save() throws InterruptedException {
        assertTrue(InterLayerBase.getActiveProject().get_projectHasChanged());
        menu(R.id.tree_menu_save_project);
        waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());
    }

    /** The elements of project name as read back from its DataSource.padf. */
    public static StructureObjects saved(String name) {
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
