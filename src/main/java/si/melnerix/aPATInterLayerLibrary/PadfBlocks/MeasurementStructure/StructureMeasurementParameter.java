/*
 * Holds the values of one measurement parameter, tied by id to the inter-layer's parameter
 * collection, and writes them as an MP XML element. The value list itself lives in the base class.
 * This class reads it for XML output, for copying, and for the first-value shortcut in getValue.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters.MeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Parameters.MeasurementParameters;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureParameterBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;

public class StructureMeasurementParameter extends StructureParameterBase<MeasurementParameter, MeasurementParameters>
{

	///region Constants
	private static final String TAG = "aPAT>StrMeasParam";
	private static final String TEXT_EMPTY = "";
	/**
	 * Because this lock is static, cloneRaw calls on every instance of this class take turns on
	 * the same lock.
	 */
	private static final Object synchronizedObject = new Object();

	///End Region

	///Region Constructor and Init

	public StructureMeasurementParameter(int id)
	{
		super(InterLayerBase.getInterLayer().getMeasurementParameters());
		setBaseObjectId(id);
	}

	///End Region

	///Region Public Methods

	public void ToXml(XmlSerializer xml) throws IOException
	{
		xml.startTag(TEXT_EMPTY, "MP");
		xml.attribute(TEXT_EMPTY, "Id", String.valueOf(getBaseObjectId()));

		for (DataValue item : getValues())
		{
			String value;

			// Uses the combined value-and-unit text when it is present, otherwise the raw value.
			// Entries that trim to empty produce no V tag.
			if (item.getValueWithUnit() == null)
				value = item.getRawValue().trim();
			else
				value = item.getValueWithUnit().getRawCombinedValueAndData().trim();

			if (value.length() > 0)
				StructureObjectWriter.AddXmlTag(xml, "V", value.trim());
		}

		xml.endTag(TEXT_EMPTY, "MP");
	}

	///end Region

	public StructureMeasurementParameter cloneRaw()
	{
		try
		{
			synchronized (synchronizedObject)
			{
				StructureMeasurementParameter rv = new StructureMeasurementParameter(getBaseObjectId());

				for (DataValue value : getValues())
				{
					// Each source value is copied with its own cloneRaw before being handed to
					// setValue on the copy.
					rv.setValue(value.cloneRaw());
				}
				return rv;
			}
		}
		catch (Exception e)
		{
			// Any failure is logged together with the exception, and null is returned.
			Log.e(TAG, String.format("Cloning of StructureMeasurementParameter Failed; %s", e));
		}
		return null;
	}

	///region Properties

	public DataValue getValue()
	{
		if (getValues().size() > 0)
		{
			return getValues().get(0);
		}
		// With no values, DataValue.empty() is returned instead of null.
		return DataValue.empty();
	}

	///end region
}
