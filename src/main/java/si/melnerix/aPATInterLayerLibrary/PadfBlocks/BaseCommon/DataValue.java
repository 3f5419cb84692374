/*
 * Wraps a parameter value as trimmed text, optionally paired with a BaseStructureValueWithUnit
 * split from the same text. Only the raw value field carries @Expose; toString prefers the
 * unit-aware coded form when a split exists, and cloneRaw copies both parts.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import logging.AppLogger;
import com.google.gson.annotations.Expose;

public class DataValue {
	private static final String TAG = "aPAT>DataValue";

	@Expose
    public String value;

    public BaseStructureValueWithUnit valueWithUnit;

    public String getRawValue() {
        return value;
    }

    public void setRawValue(String value) {
        this.value = value.trim();
    }

    public String toParameterJsonString() {
        return  value;
    }

    @Override
    public String toString() {
        // Without a split this gives the raw text; with one it gives value, a space and the coded
        // unit, so raw "230mV" comes back with a space inserted.
        BaseStructureValueWithUnit currentVal = this.valueWithUnit;
        if (currentVal == null) {
            return this.value;
        }

        return currentVal.getCodedCombinedValueAndData();
    }

    public DataValue() {
        this.value = "";
    }

    /**
     * With unitAndPrefix false only the trimmed text is kept; otherwise the text is also split
     * into value and unit, and a failure there is logged and leaves the DataValue without a split.
     */
    public static DataValue  CreateDataValue(String value, boolean unitAndPrefix) {
        DataValue retval = new DataValue( value );
        if ( unitAndPrefix == false ) {
            return retval;
        }

        try {
            BaseStructureValueWithUnit valWProxy = BaseStructureValueWithUnit.getValueWithUnit(value);
            if (valWProxy != null)
                retval.setValueWithUnit(valWProxy);
        } catch (Exception ex) {
            AppLogger.getInstance().error ("Error Creating BaseStructureValueWithUnit" );
        }

        return  retval;
    }

    public static DataValue empty() {
        return new DataValue("");
    }

    public DataValue(String value) {
        this.value = value.trim();
    }

    public BaseStructureValueWithUnit getValueWithUnit() {
        return valueWithUnit;
    }

    public void setValueWithUnit(BaseStructureValueWithUnit valueWithUnit) {
        this.valueWithUnit = valueWithUnit;
    }

    public DataValue cloneRaw() {
        DataValue retval = new DataValue();
        retval.value = value;

		if ( valueWithUnit != null ) {
			// The clone gets its own BaseStructureValueWithUnit built from the value and raw
			// suffix, which resolves the unit again, so edits to the clone's split do not reach
			// the source.
			retval.valueWithUnit = new BaseStructureValueWithUnit(valueWithUnit.getValue(), valueWithUnit.getPrefixUnit());
		}

        return retval;
    }

}
