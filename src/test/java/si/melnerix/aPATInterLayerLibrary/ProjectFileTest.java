package si.melnerix.aPATInterLayerLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;
import si.melnerix.apat.StartTest;
import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class ProjectFileTest {

    @Test
    public void aSavedProjectReadsBackTheSame() throws Exception {
        StartTest.startApp();
        String projects = StorageUtils.getPath(InterLayerBase.getContext(), InterLayerBase.PROJECT_DIRECTORY, true);
        BaseStructureProject project = BaseStructureProject.CreateNew("roundtrip", projects);
        StructureObject appliance = new StructureObject("guid-1");
        appliance.setBaseObjectId(42);
        appliance.setName("Kettle");
        appliance.setParentId("-1");
        project.get_baseStructureList().add(appliance);

        assertTrue(project.saveProject());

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
