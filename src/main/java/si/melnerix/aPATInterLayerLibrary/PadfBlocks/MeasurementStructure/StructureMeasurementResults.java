/*
 * A list of measurement result structures that starts with room for three unless a capacity is
 * given.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.SimpleEnumeratedDataSetList;

public class StructureMeasurementResults extends SimpleEnumeratedDataSetList<StructureMeasurementResult>
{
	/* Constructors */
	
	public StructureMeasurementResults()
	{
		super(3);
	}

	public StructureMeasurementResults(int capacity)
	{
		super(capacity);
	}
}
