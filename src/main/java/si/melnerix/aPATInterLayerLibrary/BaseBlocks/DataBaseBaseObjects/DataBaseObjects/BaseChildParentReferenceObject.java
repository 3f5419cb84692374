/*
 * Records one parent link of a base object: the child, the parent it points to, and the regions
 * where the link holds. BaseObjects.LoadFromDb creates these from parent-connection rows and later
 * turns each one into a possible-child entry on the parent.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;

public class BaseChildParentReferenceObject
{
    private BaseObject baseObject;
    /**
     * Parent object, or null when the parent id from the connection row was not among the loaded
     * objects.
     */
    private BaseObject connectedObject;
    private Regions InRegions = new Regions(6);



    public BaseChildParentReferenceObject(BaseObject baseObject, BaseObject connectedObject, Regions regions)
    {
        this.baseObject = baseObject;
        this.connectedObject = connectedObject;
        // Fills this object's own Regions instance rather than keeping the caller's object.
        this.InRegions.addAll(regions);
    }

    public BaseObject getBaseObject() {
        return baseObject;
    }

    public BaseObject getConnectedObject()
    {
        return connectedObject;
    }

    public Regions getInRegions() {
        return InRegions;
    }
}
