/*
 * Tests that user changes to the shipped data survive a full interlayer reload. A virtual value
 * added to parameter 308 and saved is present after reset, and once removed and saved again it
 * stays absent. An affiliation list stored for key "1" and parameter 308 reads back with its
 * single value and id, and is gone after deletion.
 */
package si.melnerix.aPATInterLayerLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationFromFileValue;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile.AffiliationsFromFile;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;
import si.melnerix.apat.StartTest;

@RunWith(RobolectricTestRunner.class)
public class UserValuesTest {

    /**
     * Fetched anew on every call rather than held in a field, so each assertion reads the
     * parameter that the reloaded interlayer holds.
     */
    private static DataBaseParameter position() {
        return (DataBaseParameter) InterLayerBase.getInterLayer().getDataBaseParametersForPAT().getById(308);
    }

    private static void reload() {
        // Resetting drops the loaded interlayer state; the context is set again right after, so
        // the interlayer has one before the next lookup.
        InterLayerBase.getInterLayer().resetInterlayer();
        InterLayerBase.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aUserAddedValueSurvivesAReloadAndARemovedOneStaysGone() throws Exception {
        StartTest.startApp();
        assertNull(position().getValueByName("Workshop"));

        DataBaseParameter position = position();
        position.addVirtualValue("Workshop", true);
        // addVirtualValue changes only the in-memory parameter; saveManipulatedValues writes the
        // change, and the reload that follows shows whether it was stored.
        position.saveManipulatedValues();
        reload();
        assertNotNull(position().getValueByName("Workshop"));

        position = position();
        position.removeVirtualValue(position.getValueByName("Workshop").getId());
        position.saveManipulatedValues();
        reload();
        assertNull(position().getValueByName("Workshop"));
    }

    @Test
    public void anAffiliationListIsStoredReadBackAndDeleted() throws Exception {
        StartTest.startApp();
        AffiliationFromFile list = new AffiliationFromFile("1", 308);
        list.addValue(new AffiliationFromFileValue(5, "Hall A"));
        InterLayerBase.getInterLayer().addAffiliationFromFile(list);

        AffiliationsFromFile read = InterLayerBase.getInterLayer().getAffiliationsFromFile("1", 308);
        assertEquals(1, read.size());
        assertEquals("Hall A", read.get(0).getValueList().get(0).getAttributeValue());
        assertEquals(5, read.get(0).getValueList().get(0).getAttributeId());

        InterLayerBase.getInterLayer().deleteAffiliationFromFile(read.get(0));
        assertEquals(0, InterLayerBase.getInterLayer().getAffiliationsFromFile("1", 308).size());
    }
}
