/*
 * Tests the project explorer reached from the project shell's tree-page menu. explorer() saves the
 * projects "beta" and "alpha", builds the shell, clicks its open-project item and builds the
 * explorer from the intent that click recorded; the projects field keeps the project directory for
 * file checks. Each test then acts through a list click, the contextual action bar reached by a
 * long press, or the sort menu, and checks both the files on disk and the list contents that
 * names() reads from the adapter.
 */
package filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.ProjectFileTest;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

/** The project explorer as the tree page's "open project" reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

    /**
     * Project directory path, set by explorer(); the tests resolve project folders against it.
     */
    private String projects;

    /** Two saved projects; the explorer opened from the tree page menu of the project shell. */
    private ProjecttExplorerActivity explorer() throws Exception {
        StartTest.startApp();
        projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        ProjectFileTest.savedProject(projects, "beta");
        ProjectFileTest.savedProject(projects, "alpha");
        MainPagerActivity shell = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(shell).clickMenuItem(R.id.tree_menu_open_project));
        // The start is looked up on the application's shadow rather than the shell's.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProjecttExplorerActivity.class.getName(), pick.getComponent().getClassName());
        ProjecttExplorerActivity explorer = Robolectric.buildActivity(ProjecttExplorerActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return explorer;
    }

    private static String[] names(ProjecttExplorerActivity explorer) {
        ListView list = explorer.findViewById(R.id.listview);
        // Names come from the adapter items cast to BaseStructureProject, in adapter order, which
        // is the order the sort test checks.
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((BaseStructureProject) list.getAdapter().getItem(i)).getProjectName();
        }
        return names;
    }

    private static int position(ProjecttExplorerActivity explorer, String name) {
        // Gives -1 when no project has that name, which the delete test relies on.
        return java.util.Arrays.asList(names(explorer)).indexOf(name);
    }

    /** Long press on the project, then the item of the contextual action bar. */
    private static void action(ProjecttExplorerActivity explorer, String name, int itemId) {
        ListView list = explorer.findViewById(R.id.listview);
        int at = position(explorer, name);
        // The listener gets a null view and uses the position as the id; the long press must set
        // explorer.actionMode, which is read next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        MenuBuilder menu = (MenuBuilder) explorer.actionMode.getMenu();
        menu.performItemAction(menu.findItem(itemId), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProjectPickedInTheListIsReturned() throws Exception {
        ProjecttExplorerActivity explorer = explorer();
        ListView list = explorer.findViewById(R.id.listview);
        // The click passes a null view; the explorer must finish with RESULT_OK and a projectDir
        // extra equal to the folder under projects.
        list.performItemClick(null, position(explorer, "alpha"), 0);

        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        Intent result = shadowOf(explorer).getResultIntent();
        assertEquals(new File(projects, "alpha").getPath(), result.getStringExtra("projectDir"));
    }

    @Test
    public void renameRenamesTheProjectFolder() throws Exception {
        ProjecttExplorerActivity explorer = explorer();
        action(explorer, "beta", R.id.save_to_file_fs_rename);

        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The rename dialog's view is a LinearLayout whose first child is the name field.
        EditText name = (EditText) ((LinearLayout) shadowOf(rename).getView()).getChildAt(0);
        name.setText("gamma");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(projects, "beta").exists());
        // The renamed folder must still hold DataSource.padf, and the list must show the new name.
        assertTrue(new File(projects, "gamma/DataSource.padf").exists());
        assertTrue(position(explorer, "gamma") >= 0);
    }

    @Test
    public void deleteRemovesTheProjectFolder() throws Exception {
        ProjecttExplorerActivity explorer = explorer();
        action(explorer, "beta", R.id.save_to_file_fs_delete);

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(projects, "beta").exists());
        assertTrue(new File(projects, "alpha").exists());
        assertEquals(-1, position(explorer, "beta"));
    }

    @Test
    public void theSortMenuOrdersTheProjectsByName() throws Exception {
        ProjecttExplorerActivity explorer = explorer();
        // No idle follows these menu clicks, so the list must be re-sorted by the time names()
        // reads it.
        shadowOf(explorer).clickMenuItem(R.id.file_list_sort_name_descending);
        String[] descending = names(explorer);
        shadowOf(explorer).clickMenuItem(R.id.file_list_sort_name);
        String[] ascending = names(explorer);

        // Only the first and last names are compared; with alpha and beta, descending order starts
        // with beta and ascending order with alpha.
        assertTrue(descending[0].compareTo(descending[descending.length - 1]) > 0);
        assertTrue(ascending[0].compareTo(ascending[ascending.length - 1]) < 0);
    }
}
