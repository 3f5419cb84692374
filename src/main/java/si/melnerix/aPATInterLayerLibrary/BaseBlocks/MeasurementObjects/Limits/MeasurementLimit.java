/*
 * Holds one measurement limit: its data type, an optional default unit and prefix, a list of
 * allowed values and an optional default value. The Cursor constructor fills the type and unit
 * fields from one row and swaps in a translated caption when a translator is available. The value
 * list and default value are filled afterwards by MeasurementLimits.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Limits;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.BaseSimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitAndPrefix;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class MeasurementLimit extends RawBaseDataSetObject<MeasurementLimit> {
    private static final String TAG = "MeasurementLimit";
    public BaseSimpleNode getDefaultValue() {
        return DefaultValue;
    }
    private BaseSimpleNode DefaultValue;
    public EParameterEnums.ParameterDataValueType getLimitValueDataType() {
        return LimitValueDataType;
    }
    private EParameterEnums.ParameterDataValueType LimitValueDataType;
    public UnitAndPrefix getUnitAndPrefix() {
        return UnitAndPref;
    }
    private UnitAndPrefix UnitAndPref;
    /**
     * Creates the list on first access with capacity 4, so callers can add to the returned list
     * without a null check.
     */
    public List<BaseSimpleNode> getValues() {
        if(Values==null) {
            Values=new ArrayList<>(LIMIT_VALUES_LIST_INITILA_SIZE);
        }
        return Values;
    }
    private List<BaseSimpleNode> Values=null;
    private static final int LIMIT_VALUES_LIST_INITILA_SIZE=4;

    public void setDefaultValue(BaseSimpleNode defaultValue) {
        DefaultValue = defaultValue;
    }

    public MeasurementLimit(int id, String caption) {
        super(id, caption);
    }
    public MeasurementLimit(int id, String caption, MeasurementLimit source){
        super(id, caption,source);
    }

    /**
     * Expects the cursor positioned on a MeasurementLimits row; DefaultPrefix, DefaultUnit and
     * DataType must exist, since getColumnIndex yields -1 for a missing column.
     */
    public MeasurementLimit(Context context, Cursor source) {
        super(context, source);

        int defaultPrefix = source.getInt(source.getColumnIndex("DefaultPrefix"));
        int defaultUnit = source.getInt(source.getColumnIndex("DefaultUnit"));
        LimitValueDataType = EParameterEnums.ParseDataTypeValue(source.getInt(source.getColumnIndex("DataType")));

        // Builds the pair when either id is non-negative, so a row with prefix -1 and unit 3 still
        // looks up both ids, passing -1 to getUnitPrefixes().getById.
        if (defaultPrefix >= 0 || defaultUnit >= 0) {
            UnitAndPref = new UnitAndPrefix(InterLayerBase.getInterLayer().getUnits().getById(defaultUnit), InterLayerBase.getInterLayer().getUnitPrefixes().getById(defaultPrefix), true);
        }
        // The caption is replaced only by a non-null, non-empty translation keyed by the inherited
        // _id; otherwise the caption set by the base constructor stays.
        Localization trans = InterLayerBase.getLanguageTranslator();
        if (trans != null) {
            String limitTrans = trans.getMeasurementLimit(_id);
            if (limitTrans != null && !limitTrans.isEmpty()) {
                setCaption(limitTrans);
            }
        }
    }
}
