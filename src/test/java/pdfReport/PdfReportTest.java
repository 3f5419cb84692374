package pdfReport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import company.CompanyForm;
import report.ReportOptions;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.aPATInterLayerLibrary.ProjectFileTest;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class PdfReportTest {

    @Test
    public void theReportHoldsTheCompanyHeaderAndTheElements() throws Exception {
        StartTest.startApp();
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = ProjectFileTest.savedProject(projects, "report");
        // The report is made for the open project.
        InterLayerBase.setActiveProject(project);

        File pdf = project.createPDFReport(new CompanyForm("Safe Test Ltd", "J. Smith", "Ljubljana"),
                ReportOptions.read(InterLayerBase.getContext()));

        assertNotNull(pdf);
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Safe Test Ltd"));
            assertTrue(text, text.contains("Kettle"));
        }
    }
}
