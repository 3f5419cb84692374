/*
 * Pairs a child BaseObject with the regions in which it may appear under a parent.
 * BaseObjects.LoadFromDb stores these on parents, and BaseObject's region queries filter them.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;

public class BasePossibleChild
{
    private BaseObject baseObject;
    private Regions InRegions;


    public BasePossibleChild(BaseObject baseObject, Regions regions)
    {

        this.baseObject = baseObject;
        // Filled with the link's regions into this entry's own Regions rather than keeping the
        // caller's object.
        this.InRegions = new Regions(6);
        this.InRegions.addAll(regions);
    }

    public BaseObject getBaseObject() {
        return baseObject;
    }

    public Regions getInRegions() {
        return InRegions;
    }
}
