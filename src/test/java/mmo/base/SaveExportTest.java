/*
 * Each test opens the shared project under its own name and drives one file operation from the
 * tree page's menu, answering the pickers and document providers that Robolectric records instead
 * of showing. Results are checked on disk: the saved DataSource.padf is reopened, the exported zip
 * is listed, or the projects folder is compared before and after. Because the files appear only
 * some time after the menu action, the checks poll with Shell.waitFor, first until the file exists
 * and then until it parses.
 */
package mmo.base;

import static mmo.base.Shell.answer;
import static mmo.base.Shell.click;
import static mmo.base.Shell.idle;
import static mmo.base.Shell.menu;
import static mmo.base.Shell.saved;
import static mmo.base.Shell.select;
import static mmo.base.Shell.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import instrument.InstrumentFamily;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.R;

/** Save as, export and share, import from a URI and the save prompt on exit, from the tree page's menu. */
@RunWith(RobolectricTestRunner.class)
public class SaveExportTest {

    @After
    public void closeShell() {
        Shell.close();
    }

    /** Answers the file picker the tree page opened with the project name. */
    private static void pick(String project) {
        // peek leaves the started intent in the queue; the project name goes back as
        // projectGuidName and its folder under Shell.projects as projectDir.
        ShadowActivity.IntentForResult picker = shadowOf(shell).peekNextStartedActivityForResult();
        assertEquals("filepicker.ProjecttExplorerActivity", picker.intent.getComponent().getClassName());
        shadowOf(shell).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("projectGuidName", project)
                .putExtra("projectDir", Shell.projects + "/" + project));
        // Runs the main looper so the result handler acts before the caller checks anything.
        idle();
    }

    @Test
    public void saveAsWritesTheProjectUnderTheNewName() throws Exception {
        Shell.open("original");
        menu(R.id.tree_menu_save_project_as);
        pick("renamed");
        File padf = new File(Shell.projects + "/renamed/DataSource.padf");
        // The file can exist before it holds the element, so a second wait reopens it until guid-2
        // is found; a parse failure on a half-written file counts as not yet.
        Shell.waitFor(padf::exists);
        Shell.waitFor(() -> {
            try {
                return saved("renamed").findByGuid("guid-2") != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Toaster", saved("renamed").findByGuid("guid-2").getName());
    }

    @Test
    public void shareExportsTheZippedProjectAndOffersIt() throws Exception {
        Shell.open("shared");
        menu(R.id.tree_menu_share_project);
        pick("shared");
        Shell.waitFor(() -> {
            Intent next = shadowOf(shell).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // Once the chooser has started, exactly one .padfx zip lies in the external cache.
        File[] zips = shell.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".padfx"));
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith("DataSource.padf")));
        }
    }

    /** Imports from the tree page's menu the file the user picks in the document picker. */
    private static void importPicked(File file) throws Exception {
        // The authority must match the app's FileProvider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(shell, "si.melnerix.apat.provider", file);
        // The picked document's content, as the document provider hands it over.
        shadowOf(shell.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        // The stream is registered first so that it is in place whenever the import reads the URI.
        menu(R.id.tree_menu_import_project);
        ShadowActivity.IntentForResult picker = shadowOf(shell).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(shell).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aProjectFileFromAUriIsImported() throws Exception {
        Shell.open("source");
        // Exports the open project to a zip in the external cache with the EN-GB translator.
        File zip = InterLayerBase.getActiveProject().exportProjectToZipFile(shell.getExternalCacheDir(),
                InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, "EN-GB"), true, "");
        File incoming = new File(shell.getExternalCacheDir(), "incoming.padfx");
        // Renaming the zip to incoming.padfx makes the import create its project as "incoming",
        // the folder checked below.
        assertTrue(zip.renameTo(incoming));
        importPicked(incoming);
        File imported = new File(Shell.projects + "/incoming/DataSource.padf");
        Shell.waitFor(imported::exists);
        Shell.waitFor(() -> {
            try {
                return saved("incoming").findByGuid("guid-1") != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Kettle", saved("incoming").findByGuid("guid-1").getName());
    }

    @Test
    public void aPickedFileThatIsNoProjectIsRefused() throws Exception {
        Shell.open("open");
        File notes = new File(shell.getExternalCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "shopping list".getBytes());
        // Snapshot of the projects folder; the refused import must leave it unchanged.
        List<String> before = Arrays.asList(new File(Shell.projects).list());

        importPicked(notes);
        // The refusal shows as a dialog fragment tagged alertdialog; both the fragment and its
        // dialog must exist before the text is read.
        Shell.waitFor(() -> Shell.dialog("alertdialog") != null && Shell.dialog("alertdialog").getDialog() != null);
        assertTrue(Shell.shows(Shell.dialog("alertdialog").getDialog().getWindow().getDecorView(), "Wrong file selected"));
        assertEquals(before, Arrays.asList(new File(Shell.projects).list()));
    }

    @Test
    public void aProjectIsCopiedIntoThePickedFolder() throws Exception {
        Shell.open("kept");
        menu(R.id.tree_menu_copy_project);
        // The explorer lists the projects to copy; the user taps the one.
        ShadowActivity.IntentForResult backup = shadowOf(shell).getNextStartedActivityForResult();
        filepicker.ProjecttExplorerActivity explorer = org.robolectric.Robolectric
                .buildActivity(filepicker.ProjecttExplorerActivity.class, backup.intent).setup().get();
        android.widget.ListView projects = explorer.findViewById(R.id.listview);
        // Position 0 is the first listed project; the explorer's result intent is then forwarded
        // to the shell as the backup pick.
        projects.performItemClick(null, 0, 0);
        shadowOf(shell).receiveResult(backup.intent, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        idle();

        ShadowActivity.IntentForResult folder = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, folder.intent.getAction());
        File target = new File(shell.getDataDir(), "usb");
        assertTrue(target.mkdirs());
        // The copy wants 100 MB free beyond the files; Robolectric reports no space unless told.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        shadowOf(shell).receiveResult(folder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        File copied = new File(target, "kept/DataSource.padf");
        // Equal lengths signal that the copy is complete; the copy is then reopened and its
        // elements loaded to check that it holds Toaster.
        Shell.waitFor(() -> copied.length() == new File(Shell.projects + "/kept/DataSource.padf").length());
        BaseStructureProject copy = BaseStructureProject.OpenExistingProject(copied);
        copy.LoadProjectStructureObjects(true);
        assertEquals("Toaster", copy.get_baseStructureList().findByGuid("guid-2").getName());
    }

    @Test
    public void exitOffersToSaveTheChangesAndThenCloses() throws Exception {
        Shell.open("exit");
        select("Kettle");
        // Moving Kettle down past Toaster marks the project changed, so back has unsaved changes
        // to offer.
        click(R.id.eltBottomIcon3);
        Shell.waitFor(() -> InterLayerBase.getActiveProject().get_projectHasChanged());

        shell.onBackPressed();
        idle();
        // The positive answer saves; the order read back, Room, Toaster, Kettle, is the moved one,
        // where it was Room, Kettle, Toaster before.
        answer(DialogInterface.BUTTON_POSITIVE);
        Shell.waitFor(() -> !InterLayerBase.getActiveProject().get_projectHasChanged());
        List<String> order = saved("exit").stream().filter(e -> "site-1".equals(e.getParentId()))
                .map(StructureObject::getName).collect(Collectors.toList());
        assertEquals(Arrays.asList("Room", "Toaster", "Kettle"), order);

        // With nothing changed, the second back's positive answer closes the activity.
        shell.onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shell.isFinishing());
    }
}
