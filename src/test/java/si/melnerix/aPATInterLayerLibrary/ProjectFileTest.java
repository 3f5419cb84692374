/*
 * Round-trip tests for project storage under Robolectric. savedProject builds and saves a project
 * with one appliance in the projects folder. One test reopens its DataSource.padf directly. The
 * other exports the project to a zip, renames the zip, imports it as a new project and opens that
 * copy; it also checks that the JSON export produces a readable zip. Each test calls
 * StartTest.startApp first, so the app's data load has finished before the context, folders and
 * translator are asked for.
 */
package si.melnerix.aPATInterLayerLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.zip.ZipFile;

import instrument.InstrumentFamily;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.ProjectImportStatus;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.MesmExportStatus;
import util.ValuePair;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class ProjectFileTest {

    /** A saved project "name" with one appliance "Kettle" under guid-1, in the projects folder. */
    public static BaseStructureProject savedProject(String projects, String name) {
        // CreateNew takes the project name and its parent folder; the read-back test later finds
        // the saved file at projects/name/DataSource.padf.
        BaseStructureProject project = BaseStructureProject.CreateNew(name, projects);
        StructureObject appliance = new StructureObject("guid-1");
        appliance.setBaseObjectId(42);
        appliance.setName("Kettle");
        // A parent id of "-1" places the appliance at the top of the tree, as ProgramRun does for
        // its site element while child elements name their parent's guid.
        appliance.setParentId("-1");
        project.get_baseStructureList().add(appliance);
        // saveProject reports success as a boolean, so a failed write stops the test here rather
        // than surfacing later as a missing element on read-back.
        assertTrue(project.saveProject());
        return project;
    }

    @Test
    public void anExportedProjectImportsBackTheSameAndTheJsonExportIsWritten() throws Exception {
        StartTest.startApp();
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = savedProject(projects, "shop");
        File exports = new File(StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.EXPORT_DIRECTORY, true));

        File zip = project.exportProjectToZipFile(exports,
                InterLayerBase.getTranslator(InstrumentFamily.PAT_FAMILY, "EN-GB"), true, "");
        // After the rename, the open below finds the imported project in the projects folder as
        // "copy", so the import names the project after the file's base name.
        File copy = new File(exports, "copy.padfx");
        // renameTo signals failure by returning false rather than throwing, hence the assertion.
        assertTrue(zip.renameTo(copy));
        ValuePair imported = BaseStructureProject.CreateFromImport(copy);
        // CreateFromImport returns a raw ValuePair whose b field holds the import status.
        assertEquals(ProjectImportStatus.OK, imported.b);
        BaseStructureProject opened = BaseStructureProject.openProjectFromDir("copy", projects);
        // The structure objects are loaded explicitly after opening and before findByGuid, the
        // same order the other read-back test uses.
        opened.LoadProjectStructureObjects(true);
        assertEquals("Kettle", opened.get_baseStructureList().findByGuid("guid-1").getName());

        MesmExportStatus json = project.exportJsonToZipFile(exports, true);
        // The JSON export is only checked to be a zip that opens and has at least one entry;
        // try-with-resources closes it.
        try (ZipFile apx = new ZipFile(json.getExportFile())) {
            assertTrue(apx.size() > 0);
        }
    }

    @Test
    public void aSavedProjectReadsBackTheSame() throws Exception {
        StartTest.startApp();
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        savedProject(projects, "roundtrip");

        File padf = new File(projects + "/roundtrip/DataSource.padf");
        assertTrue(padf.exists());
        BaseStructureProject reopened = BaseStructureProject.OpenExistingProject(padf);
        reopened.LoadProjectStructureObjects(true);
        StructureObject read = reopened.get_baseStructureList().findByGuid("guid-1");
        assertNotNull(read);
        assertEquals("Kettle", read.getName());
        assertEquals(42, read.getBaseObjectId());
    }
}
