/*
 * Checks the region lists the interlayer builds at startup. Each id passed to getPatRegionChild
 * yields a first region with its own single child, and an unknown id yields one with no child. The
 * children of the PAT root have no region with id 1, while region 2000 in the full list keeps two
 * children.
 */
package si.melnerix.aPATInterLayerLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Region;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.apat.StartTest;

@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

    @Test
    public void eachRegionVariantKeepsItsOwnChildAndThePatRootDropsDevelopment() throws Exception {
        StartTest.startApp();
        InterLayerBase interLayer = InterLayerBase.getInterLayer();

        // Ids 2 and 3 give different child names, so the variants do not share one child list.
        Region europe = interLayer.getPatRegionChild(2).get(0);
        assertEquals(1, europe.getChildRegions().size());
        assertEquals("PAT_old", europe.getChildRegions().get(0)._name);
        Region australia = interLayer.getPatRegionChild(3).get(0);
        assertEquals("PAT_old_AUS_NZ", australia.getChildRegions().get(0)._name);
        // An unknown id keeps no child.
        assertEquals(0, interLayer.getPatRegionChild(7).get(0).getChildRegions().size());

        Regions pat = interLayer.getPatRegions();
        assertNull(pat.get(0).getChildRegions().getById(1));
        assertEquals(2, interLayer.getRegions().getById(2000).getChildRegions().size());
    }
}
