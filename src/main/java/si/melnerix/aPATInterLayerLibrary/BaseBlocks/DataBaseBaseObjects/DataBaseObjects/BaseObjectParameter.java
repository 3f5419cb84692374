/*
 * Links one DataBaseParameter to a base object together with the regions where that link applies.
 * BaseObjects.LoadFromDb creates one for each parameter-connection row of connection type 201 that
 * names a known parameter.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters.DataBaseParameter;

public class BaseObjectParameter
{
    private DataBaseParameter baseParameter;
    private Regions InRegions;


    public BaseObjectParameter(DataBaseParameter baseParameter, Regions regions)
    {

        this.baseParameter = baseParameter;
        // Fills this link's own Regions instead of keeping the parser's object.
        this.InRegions = new Regions(6);
        this.InRegions.addAll(regions);
    }

    public DataBaseParameter getDataBaseParameter() {
        return baseParameter;
    }

    public Regions getInRegions() {
        return InRegions;
    }
}
