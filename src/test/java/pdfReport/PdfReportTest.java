/*
 * Opens a saved project in the shell, asks the tree page's menu for a PDF report and checks the
 * result end to end. It covers the file under a Reports folder, its text as read by PDFBox, and
 * the view and share buttons of the dialog that offers it. waitFor polls between steps because the
 * loaded project and the report dialog appear only after the looper has run.
 */
package pdfReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import company.CompanyData;
import company.CompanyDataRepository;
import mmo.base.treeviewFragment;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.ProjectFileTest;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class PdfReportTest {

    /**
     * Polls every 20 ms for up to 30 seconds, running the main looper each time, and fails the
     * test if done is still false at the end.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theTreePageMenuWritesTheReportAndOffersItToViewAndShare() throws Exception {
        StartTest.startApp();
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        ProjectFileTest.savedProject(projects, "report");
        // A company is inserted and selected so its name can be searched for in the report text
        // below.
        CompanyDataRepository.INSTANCE.selectCompany(CompanyDataRepository.INSTANCE.insertIfAbsent(
                new CompanyData("Safe Test Ltd", "J. Smith", "Ljubljana", 0)));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainPagerActivity.class)
                .putExtra("project_to_open", "report");
        MainPagerActivity shell = Robolectric.buildActivity(MainPagerActivity.class, open).setup().get();
        // The menu is clicked only after the tree fragment's static tree holds a project.
        waitFor(() -> treeviewFragment.getStructureTree() != null && treeviewFragment.getStructureTree().getProject() != null);
        assertTrue(shadowOf(shell).clickMenuItem(R.id.tree_menu_pdf_report));
        waitFor(() -> shell.getSupportFragmentManager().findFragmentByTag("pdf_report") != null);

        DialogFragment offer = (DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("pdf_report");
        String message = ((TextView) offer.getView().findViewById(R.id.message)).getText().toString();
        // The path is the message's last line, taken as the text after the last '\n'. With no
        // newline, lastIndexOf gives -1, so substring starts at 0 and takes the whole message.
        File pdf = new File(message.substring(message.lastIndexOf('\n') + 1));
        assertEquals("Reports", pdf.getParentFile().getName());
        // try-with-resources closes the PDDocument, and the extracted text is the assertion
        // message so a failure shows what the PDF holds.
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Safe Test Ltd"));
            assertTrue(text, text.contains("Kettle"));
        }

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        offer.getView().findViewById(R.id.dialog_view_button).performClick();
        // The started intent wraps the real one in EXTRA_INTENT, as a chooser does, so the VIEW
        // intent is unwrapped from it.
        Intent view = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Only the file name is compared, so any path prefix in the URI is accepted.
        assertTrue(view.getData().getPath().endsWith(pdf.getName()));

        offer.getView().findViewById(R.id.dialog_share_button).performClick();
        Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // Share must hand out the same URI that view opened.
        assertEquals(view.getData(), stream);
    }
}
