/*
 * A list of measurement parameter structures with a default starting capacity of three.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.SimpleEnumeratedDataSetList;

public class StructureMeasurementParameters extends SimpleEnumeratedDataSetList<StructureMeasurementParameter>
{
	///region Constructors
	
	public StructureMeasurementParameters()
	{
		super(3);
	}

	public StructureMeasurementParameters(int capacity)
	{
		super(capacity);
	}
	
	///end region
}
