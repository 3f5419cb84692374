/*
 * Holds the list of values for one measurement limit, tied by id to the inter-layer's limit
 * objects, and writes it out as an XML element. Values can be added one at a time, replaced in
 * first place, appended as a list, or swapped in as a whole list. Each mutator and getValues
 * creates the list lazily on first use, so getValues never returns null. ToXml and cloneRaw both
 * read that same list.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Limits.MeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Limits.MeasurementLimits;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureBaseCommon;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;

public class StructureMeasurementLimit extends StructureBaseCommon<MeasurementLimit, MeasurementLimits>
{
	///region Constants

	public static final int INITIAL_VALUES_CAPACITY = 2;

	private static final String TAG = "StructureMeasurementLimit";

	///end region

	///region Private Variables

	private static String TEXT_EMPTY = "";
	private List<DataValue> Values;

	///end region

	///region Constructors

	public StructureMeasurementLimit(int id) {
		// Passes the inter-layer's shared limit collection to the base class, then records which
		// limit this structure refers to.
		super(InterLayerBase.getInterLayer().getMeasurementLimitObjects());
		setBaseObjectId(id);
	}

	///end region

	///region Methods
	public void ToXml(XmlSerializer xml) throws IOException
	{
		// The empty namespace strings mean the L element and its Id attribute carry no namespace.
		xml.startTag(TEXT_EMPTY, "L");
		xml.attribute(TEXT_EMPTY, "Id", String.valueOf(baseObjectId));

		for (DataValue item : getValues())
		{
			String value;
			// The combined value-and-unit text is used when a unit value exists. For example, a
			// raw value of " 5 " with no unit becomes "5", while a value of only spaces trims to
			// "" and writes no V tag.
			if (item.getValueWithUnit() == null)
				value = item.getRawValue().trim();
			else
				value = item.getValueWithUnit().getRawCombinedValueAndData().trim();

			if (value.length() > 0)
				StructureObjectWriter.AddXmlTag(xml, "V", value);
		}

		xml.endTag(TEXT_EMPTY, "L");
	}

	///end region

	///region Properties

	public void addLimitValue(DataValue value)
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);

		Values.add(value);
	}

	public StructureMeasurementLimit cloneRaw()
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
		try
		{
			// If any step of the copy throws, the error is logged and null is returned, so callers
			// must check the result.
			StructureMeasurementLimit measurementLimits = new StructureMeasurementLimit(getBaseObjectId());
			for (DataValue value : Values)
			{
				measurementLimits.addLimitValue(value.cloneRaw());
			}
			return measurementLimits;
		}
		catch (Exception e)
		{
			Log.e(TAG, String.format("Cloning of %s Failed!", TAG));
		}
		return null;
	}

	public List<DataValue> getValues()
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
		return Values;
	}

	/**
	 * Replaces the first value, keeping any further values.
	 */
	public void setLimitValue(DataValue dataValue)
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);

		// On an empty list nothing is removed and the value becomes the only entry; [a, b] with x
		// becomes [x, b].
		if (Values.size() > 0)
			Values.remove(0);

		Values.add(0, dataValue);
	}

	public void setLimitValues(List<DataValue> values)
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);

		// Appends to whatever is already stored. The two-argument overload with clearValues set to
		// true replaces the contents instead.
		this.Values.addAll(values);
	}

	public void setValues(List<DataValue> values)
	{
		// Stores the caller's list reference rather than a copy, so later changes through either
		// reference are shared.
		Values = values;
	}

	public void setLimitValues(List<DataValue> values, boolean clearValues)
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);

		if (clearValues)
			Values.clear();

		Values.addAll(values);
	}

	///end region
}
