/*
 * Each test opens a fresh project, saves it, points the host preference at a local server that
 * stores received files in a temporary folder, and starts the upload from the tree menu. The byte
 * limit given to the server decides the outcome. A large limit stores the file and the app shows
 * its response dialog, while a tiny one leaves the folder empty and brings the too-large message.
 * Dialogs are checked by their shown text.
 */
package mmo.base;

import static mmo.base.Shell.menu;
import static mmo.base.Shell.shell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.apat.R;
import standin.organizer.OrganizerServerStandIn;
import upload.FileTransferFactory;

/** The tree page's upload sends the exported project to the organizer stand-in server set in the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProjectUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OrganizerServerStandIn server;

    @After
    public void stop() {
        Shell.close();
        // The server is still null when a test failed before upload created it.
        if (server != null) server.stop();
    }

    /** Opens project name, points the setting at a stand-in server taking files up to limit bytes and uploads. */
    private void upload(String name, long limit) throws Exception {
        Shell.open(name);
        // The shell's project was saved before it was open, so its measurement lost its instrument,
        // which the export would warn of: it gets one, as a measurement from an instrument has.
        BaseStructureProject project = InterLayerBase.getActiveProject();
        StructureInstrument instrument = new StructureInstrument("bench", "bench");
        project.addInstrument(instrument);
        project.get_baseStructureList().findByGuid("guid-2").getStructureMeasurements().get(0).setStructureInstrument(instrument);
        assertTrue(project.saveProject());
        // The URL below uses the port the server reports, so the 0 passed here is not itself the
        // port the app dials.
        server = new OrganizerServerStandIn(0, folder.getRoot(), limit);
        // commit writes the preference synchronously, so the setting is in place before the menu
        // item fires.
        PreferenceManager.getDefaultSharedPreferences(shell).edit()
                .putString(FileTransferFactory.HOST_KEY, "http://127.0.0.1:" + server.getPort()).commit();
        menu(R.id.tree_menu_upload_project);
    }

    private static boolean dialogShows(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, and only while it is showing; an earlier dialog
        // with the same text does not count.
        return dialog != null && dialog.isShowing()
                && Shell.shows(dialog.getWindow().getDecorView(), shell.getString(message));
    }

    @Test
    public void theProjectIsUploadedAsItsJsonZip() throws Exception {
        upload("uploaded", 10_000_000);
        Shell.waitFor(() -> dialogShows(R.string.share_patorganizer_response));
        File[] stored = folder.getRoot().listFiles();
        // Exactly one file arrives, named after the project with the .apx suffix.
        assertEquals(1, stored.length);
        assertEquals("uploaded.apx", stored[0].getName());
        try (ZipFile zip = new ZipFile(stored[0])) {
            ZipEntry json = zip.getEntry("StrucutureExport.json");
            String text = new String(zip.getInputStream(json).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("Toaster"));
        }
        // The test ends only once the tree page has dropped its progress dialog.
        Shell.waitFor(() -> treeviewFragment.getProgressDialog() == null);
    }

    @Test
    public void aProjectOverTheServersLimitGetsTheTooLargeMessage() throws Exception {
        // Ten bytes is below the size of the zipped project, so the server refuses it.
        upload("toolarge", 10);
        Shell.waitFor(() -> dialogShows(R.string.share_projects_patorganizer_error_too_large));
        assertEquals(0, folder.getRoot().listFiles().length);
    }
}
