/*
 * Holds one measurement result: its plain string values, an optional list of values with units, a
 * status that starts as NotSet, and a lazily created set of limits. ToXml writes an R element from
 * these, preferring the unit values over the strings. CloneRaw copies the values and the status
 * into a new result with the same id. When a field is null, the getters for both value lists
 * return a new empty list, so items added to that returned list are not kept; addValue and
 * addValueWithUnit create the stored lists instead.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results.MeasurementResult;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Results.MeasurementResults;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnumParser;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StructureBaseCommon;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.StructureObjectWriter;

public class StructureMeasurementResult extends StructureBaseCommon<MeasurementResult, MeasurementResults>
{
	///region Constants

	private static final String TAG = "StructureMeasurementResult";
	private static final String TEXT_EMPTY = "";
	public static final int INITIAL_VALUES_CAPACITY = 2;

	///end region

	///region Private Variables

	private List<String> Values;
	/**
	 * Kept separate from Values. When it has entries, ToXml writes these instead of the strings.
	 */
	private List<BaseStructureValueWithUnit> valuesListWithUnit;
	private StatusEnum status = StatusEnum.NotSet;
	private StructureMeasurementLimits _limits;

	///end region

	///region Constructors

	public StructureMeasurementResult(int id) {
		super(InterLayerBase.getInterLayer().getMeasurementResults());
		setBaseObjectId(id);
	}

	///end region

	///region Methods

	public StructureMeasurementResult CloneRaw()
	{
		try
		{
			StructureMeasurementResult measurementResult = new StructureMeasurementResult(getBaseObjectId());

			for(String val : getValues())
			{
				measurementResult.addValue(val);
			}

			for (BaseStructureValueWithUnit valWithUnit : getValuesListWithUnit())
			{
				// The unit value objects are added as they are, so the source and the copy hold
				// the same instances.
				measurementResult.addValueWithUnit(valWithUnit);
			}

			// Limits are not copied, so the copy's getLimits starts with an empty set.
			measurementResult.setStatus(getStatus());

			return measurementResult;

		}
		catch (Exception e)
		{
			// Logs the failure and returns null.
			Log.e(TAG, String.format("Cloning of %s Failed!", TAG));
		}
		return null;
	}

	public void ToXml(XmlSerializer xml) throws IOException
	{
		// Without any string values nothing is written, even if unit values exist.
		if (getValues().size() == 0)
			return;

		xml.startTag(TEXT_EMPTY, "R");
		xml.attribute(TEXT_EMPTY, "Id", String.valueOf(baseObjectId));

		if (getValuesListWithUnit().size() > 0)
		{
			for (BaseStructureValueWithUnit value : getValuesListWithUnit())
			{
				String str = value.getRawCombinedValueAndData().trim();
				if (str.length() > 0)
					StructureObjectWriter.AddXmlTag(xml, "V", str);
			}
		}
		else
		{
			for (String value : getValues())
			{
				if (value.trim().length() > 0)
					StructureObjectWriter.AddXmlTag(xml, "V", value.trim());
			}
		}

		// Whenever the element is written, the status code follows the values, including for
		// NotSet.
		StructureObjectWriter.AddXmlTag(xml, "S", status.toIntString());

		xml.endTag(TEXT_EMPTY, "R");
	}

	public void addValue(String value)
	{
		if (Values == null)
			Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);

		Values.add(value);
	}

	public void addValueWithUnit(BaseStructureValueWithUnit valueWithUnit)
	{
		if (valuesListWithUnit == null)
			valuesListWithUnit = new ArrayList<>(INITIAL_VALUES_CAPACITY);

		valuesListWithUnit.add(valueWithUnit);
	}

	///end region

	///region Properties

	public StructureMeasurementLimits getLimits()
	{
		if (_limits == null)
			_limits = new StructureMeasurementLimits();

		return _limits;
	}

	public StatusEnum getStatus()
	{
		return status;
	}

	public List<String> getValues()
	{
		return Values == null ? new ArrayList<String>(0) : Values;
	}

	public List<BaseStructureValueWithUnit> getValuesListWithUnit()
	{
		return valuesListWithUnit == null ? new ArrayList<BaseStructureValueWithUnit>(0) : valuesListWithUnit;
	}

	public void setStatus(StatusEnum status)
	{
		this.status = status;
	}

	public void setValues(List<String> values)
	{
		this.Values = values;
	}

	public void setValuesListWithUnit(List<BaseStructureValueWithUnit> valuesListWithUnit)
	{
		this.valuesListWithUnit = valuesListWithUnit;
	}

	///end region

	/**
	 * Sets the status from its integer code.
	 * @param status
	 */
	public void setStatus(int status)
	{
		this.status = StatusEnumParser.statusEnumFromInt(status);
	}
}
