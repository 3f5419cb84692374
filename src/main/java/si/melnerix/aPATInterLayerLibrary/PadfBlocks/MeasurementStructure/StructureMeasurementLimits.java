/*
 * A list of measurement limit structures that starts with room for three unless a capacity is
 * given.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.SimpleEnumeratedDataSetList;

public class StructureMeasurementLimits extends SimpleEnumeratedDataSetList<StructureMeasurementLimit>
{
	///region Constructors

	public StructureMeasurementLimits()
	{
		super(3);
	}

	public StructureMeasurementLimits(int capacity)
	{
		super(capacity);
	}

	///end region

	///region Methods

	public boolean add(StructureMeasurementLimit value)
	{
		// Reports true whatever the base add returns.
		super.add(value);
		return true;
	}

	///end region
}
