/*
 * Turns one legacy measurement item into a StructureMeasurementObject. The item's count is looked
 * up in the inter-layer measurement registry; if nothing is found, the translation yields null.
 * TranslateOldObject picks the sigma or delta variant, then writes the caller's date text into
 * measurement parameter 1. Both variants take a status from a function object with a single link
 * and copy a non-empty item label as the instrument guid. They also walk every link of every
 * function object: Param links fill existing parameters, Result links create results at once, and
 * Limit links become limits added only after the walk. The variants differ in status clamping,
 * unit naming and multi-value results.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.TranslatorSupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.measurement.EnumMapping;
import app.measurement.FunctionObject;
import app.measurement.MeasurementItem;
import app.measurement.ResultEntry;
import app.measurement.ResultStatus;
import app.measurement.UnitInfo;

import app.util2.IdGenerator;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.MeasurementObjects.Meauserements.Measurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.TranslateTranslatorStatus;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementLimit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementParameter;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementResult;

/**
 * Used to translate old measurement items to the new structure object.
 * Additionally holds the status of the old item.
 */

public class TranslatedMeasurementObject {
    private static final String TAG = "aPAT>" + TranslatedMeasurementObject.class.getSimpleName();

    /**
     * The translated object handed to callers through getTranslatedObject.
     */
    private StructureMeasurementObject _newObject;
    /**
     * Set only by the delta variant; sigma translations leave it null, so getStatus returns null
     * for them.
     */
    private ResultStatus _status;
    private MeasurementItem _oldObject;


    /**
     * Constructor from  the old measurement object
     *
     * @param newObj New device Object
     * @param oldObj Old object to translate
     */
    private TranslatedMeasurementObject(StructureMeasurementObject newObj, MeasurementItem oldObj) {
        _oldObject = oldObj;
        _newObject = newObj;
    }

    /**
     * isSigma selects the variant. A null from either variant is returned at once, before
     * parameter 1 is touched.
     */
    public static TranslatedMeasurementObject TranslateOldObject(MeasurementItem oldObj, String date, boolean isSigma) {
        TranslatedMeasurementObject ret = null;
        if (isSigma)
            ret = TranslatedMeasurementObject.TranslateOldObjectSigma(oldObj);
        else
            ret = TranslatedMeasurementObject.TranslateOldObjectDelta(oldObj);

        if (ret == null)
            return null;
        ret._newObject.getMeasurementParameters().getById(1).setValue(new DataValue(date));
        return ret;
    }

    /**
     * Translate from the old object
     *
     * @param oldObj Old object to translate
     * @return New TranslatedMeasurementObject
     */
    public static TranslatedMeasurementObject TranslateOldObjectDelta(MeasurementItem oldObj) {
        Measurement newMs;
        // getCount() serves as the registry id; an id that is not registered produces null instead
        // of an exception.
        newMs = (Measurement) InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(oldObj.getCount());
        if (newMs == null) {
            return null;
        }
        // new deviceObject structure object
        StructureMeasurementObject newObject = new StructureMeasurementObject(IdGenerator.randomId(24), newMs.getId());
        TranslatedMeasurementObject ret = new TranslatedMeasurementObject(newObject, oldObj);

        // Only a function object with exactly one link is read as a status. Its first value must
        // parse as an integer, or NumberFormatException escapes this method.
        if (oldObj.getFunctionObject() != null && oldObj.getFunctionObject().getLinks().size() == 1) { // extract status enum
            int statusVal = Integer.parseInt(((ResultEntry) oldObj.getFunctionObject().getLinks().get(0)).getFirstValue());

            if (ResultStatus.values().length > statusVal) {
                // Values above 3 that still fit the enum are logged and clamped: if the enum had
                // six constants, 5 would become index 3. Values at or beyond the enum length are
                // logged and leave the status unset.
                if (statusVal > 3) {
                    Log.e(TAG, String.format("Error parsing status (Int status val: %s", statusVal));
                    statusVal = 3;
                }
                ret.setStatus(ResultStatus.values()[statusVal]);
                // The legacy enum value stays on the wrapper, while its translated form goes onto
                // the new object.
                newObject.setStatus(TranslateTranslatorStatus.Translate(ret.getStatus()));
            } else {
                Log.e(TAG, String.format("Error parsing status (Int status val: %s", statusVal));
            }
        }
        
        // set structural element guid if the old item has one
        if (oldObj.getLabel() != null && !oldObj.getLabel().isEmpty()) {
            newObject.setStructureInstrumentGuId(oldObj.getLabel());
        }


        // Limits are gathered here and added only after every link is processed, so they follow
        // all results in the new object.
        List<StructureMeasurementLimit> lims = new ArrayList<>();
        for (FunctionObject functionObject : (List<FunctionObject>) oldObj.getFunctionObjects()) {
            for (ResultEntry link : (List<ResultEntry>) functionObject.links) {

                // Links of any kind other than Param, Result or Limit are ignored.
                switch (link.getKind()) {
                    case Param:
                        StructureMeasurementParameter curParam = newObject.getMeasurementParameters().getById(link.getIndex());
                        // When mappings exist, the mapping table is chosen by this parameter's
                        // base object id. A value found in it is stored as the name of the mapped
                        // base value, and the break leaves the switch, so neither the raw value
                        // nor a unit is added.
                        if (functionObject.getEnumMappings().size() > 0) {
                            Map map = functionObject.getMappingsByIndex(curParam.getBaseObjectId());
                            if (map.containsKey(link.getFirstValue())) {
                                EnumMapping found = (EnumMapping) map.get(link.getFirstValue());
                                curParam.addValue(new DataValue(curParam.getBaseObject().getValueById(found.getValue()).getName()));
                                break;
                            }
                        }

                        // Without a mapping hit, the raw first value is stored. The same DataValue
                        // instance later receives the unit, so the unit attaches to the value
                        // already added.
                        DataValue curVal = new DataValue(link.getFirstValue());
                        curParam.addValue(curVal);
                        if (link.getFirstUnitValue() != null) {
                            String baseUnit = link.getFirstUnitValue().getName();
                            // Unit name priority: joined meta text replaces everything. Otherwise
                            // the first unit's name is put before the base object's unit name, so
                            // k with unit V gives kV. Failing both, the first unit's name is used
                            // alone and a debug line is logged.
                            if (link.getMeta() != null) {
                                baseUnit = link.getMeta().join();
                            } else if (curParam.getBaseObject() != null && curParam.getBaseObject().getUnitAndPrefix() != null) {
                                baseUnit = baseUnit + curParam.getBaseObject().getUnitAndPrefix().getUnit().getName();
                            } else {
                                Log.d(TAG, String.format("Delta:Failed translating prefixAndUnit for measurement Param: %s - limit: %s ; UnitAndPrefix = null", newObject.getBaseObjectId(), link.getIndex()));
                            }

                            curVal.setValueWithUnit(new BaseStructureValueWithUnit(link.getFirstUnitValue().getCode(), baseUnit));
                        }
                        break;
                    case Result:
                        // Each Result link creates its own result keyed by the link index and adds
                        // it at once. Units follow the same three-way rule as the Param case.
                        StructureMeasurementResult result = new StructureMeasurementResult(link.getIndex());
                        result.addValue(link.getFirstValue());
                        if (link.getFirstUnitValue() != null) {
                            String baseUnit = link.getFirstUnitValue().getName();
                            if (link.getMeta() != null) {
                                baseUnit = link.getMeta().join();
                            } else if (result.getBaseObject() != null && result.getBaseObject().getUnitAndPrefix() != null) {
                                baseUnit = baseUnit + result.getBaseObject().getUnitAndPrefix().getUnit().getName();
                            } else {
                                Log.d(TAG, String.format("Delta:Failed translating prefixAndUnit for measurement Result : %s - result: %s ; UnitAndPrefix = null", newObject.getBaseObjectId(), link.getIndex()));
                            }
                            result.addValueWithUnit(new BaseStructureValueWithUnit(link.getFirstUnitValue().getCode(), baseUnit));
                        }
                        newObject.addResult(result);
                        break;
                    case Limit:
                        // Limit units follow the same rule, and the unit is attached to the
                        // DataValue already held by the limit.
                        StructureMeasurementLimit limit = new StructureMeasurementLimit(link.getIndex());
                        DataValue curV = new DataValue(link.getFirstValue());
                        limit.addLimitValue(curV);
                        if (link.getFirstUnitValue() != null) {
                            String baseUnit = link.getFirstUnitValue().getName();
                            if (link.getMeta() != null) {
                                baseUnit = link.getMeta().join();
                            } else if (limit.getBaseObject() != null && limit.getBaseObject().getUnitAndPrefix() != null) {
                                baseUnit = baseUnit + limit.getBaseObject().getUnitAndPrefix().getUnit().getName();
                            } else {
                                Log.d(TAG, String.format("Delta:Failed translating prefixAndUnit for measurement : %s - limit: %s ; UnitAndPrefix = null", newObject.getBaseObjectId(), link.getIndex()));
                            }
                            curV.setValueWithUnit(new BaseStructureValueWithUnit(link.getFirstUnitValue().getCode(), baseUnit));
                        }
                        lims.add(limit);
                        break;
                    default:
                        break;
                }
            }
        }
        for (StructureMeasurementLimit limit :
                lims) {
            newObject.addLimit(limit);
        }
        return ret;
    }

    /**
     * Translate from the old object
     *
     * @param oldObj Old object to translate
     * @return New TranslatedMeasurementObject
     */
    public static TranslatedMeasurementObject TranslateOldObjectSigma(MeasurementItem oldObj) {
        Measurement newMs;
        // Same registry lookup and null result as the delta variant.
        newMs = (Measurement) InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(oldObj.getCount());
        if (newMs == null) {
            return null;
        }
        // new deviceObject structure object
        StructureMeasurementObject newObject = new StructureMeasurementObject(IdGenerator.randomId(24), newMs.getId());
        TranslatedMeasurementObject ret = new TranslatedMeasurementObject(newObject, oldObj);
        if (oldObj.getFunctionObject() != null && oldObj.getFunctionObject().getLinks().size() == 1) { // extract status enum
            int statusVal = Integer.parseInt(((ResultEntry) oldObj.getFunctionObject().getLinks().get(0)).getFirstValue());

            // Unlike the delta variant, values above 3 are only logged, not clamped. The raw
            // integer goes to the sigma-specific status mapping, and the wrapper's _status is
            // never set.
            if (ResultStatus.values().length > statusVal) {
                if (statusVal > 3) {
                    Log.e(TAG, String.format("Error parsing status (Int status val: %s", statusVal));
                }
                newObject.setStatus(TranslateTranslatorStatus.TranslateSigmaStatusMeasurementsToStatusEnum(statusVal));
            } else {
                Log.e(TAG, String.format("Error parsing status (Int status val: %s", statusVal));
            }
        }

        // set structural element guid if the old item has one
        if (oldObj.getLabel() != null && !oldObj.getLabel().isEmpty()) {
            newObject.setStructureInstrumentGuId(oldObj.getLabel());
        }


        List<StructureMeasurementLimit> lims = new ArrayList<>();
        for (FunctionObject functionObject : (List<FunctionObject>) oldObj.getFunctionObjects()) {
            for (ResultEntry link : (List<ResultEntry>) functionObject.links) {
                
                switch (link.getKind()) {
                    case Param:
                        StructureMeasurementParameter curParam = newObject.getMeasurementParameters().getById(link.getIndex());
                        // Same mapping shortcut as the delta variant: a mapped hit stores the
                        // mapped name and leaves the switch.
                        if (functionObject.getEnumMappings().size() > 0)
                            {
                                Map map = functionObject.getMappingsByIndex(curParam.getBaseObjectId());
                                if (map.containsKey(link.getFirstValue())) {
                                    EnumMapping found = (EnumMapping) map.get(link.getFirstValue());
                                    curParam.addValue(new DataValue(curParam.getBaseObject().getValueById(found.getValue()).getName()));
                                    break;
                                }
                            }

                        DataValue curVal = new DataValue(link.getFirstValue());
                        curParam.addValue(curVal);
                        // Params and limits in this variant use the first unit's name as it is,
                        // with no meta or base-object lookup.
                        if (link.getFirstUnitValue() != null) {
                            String baseUnit = link.getFirstUnitValue().getName();

                            curVal.setValueWithUnit(new BaseStructureValueWithUnit(link.getFirstUnitValue().getCode(), baseUnit));
                        }
                        break;
                    case Result:

                        StructureMeasurementResult result = new StructureMeasurementResult(link.getIndex());

                        // A non-empty string value list replaces the single first value, so a link
                        // holding values a and b yields a result with two values.
                        if (link.getStringValues().size() > 0) {
                            result.setValues(link.getStringValues());
                        } else {
                            result.addValue(link.getFirstValue());
                        }
                      
                        if (link.getFirstUnitValue() != null) {
                            String baseUnit = link.getFirstUnitValue().getName();
                            // With unit values present, one value-with-unit is built per unit
                            // info, each carrying the first unit's name; two unit infos give two
                            // entries sharing that name. Otherwise a single entry is built from
                            // the first unit.
                            if (link.getUnitValues().size() > 0) {
                                ArrayList<BaseStructureValueWithUnit> listVu = new ArrayList<>();
                                for (UnitInfo ui : (List<UnitInfo>) link.getUnitValues()) {
                                    listVu.add(new BaseStructureValueWithUnit(ui.getCode(), baseUnit));
                                }
                                result.setValuesListWithUnit(listVu);
                            } else {
                                result.addValueWithUnit(new BaseStructureValueWithUnit(link.getFirstUnitValue().getCode(), baseUnit));
                            }
                        }
                        newObject.addResult(result);
                        break;
                    case Limit:
                        StructureMeasurementLimit limit = new StructureMeasurementLimit(link.getIndex());
                        DataValue curV = new DataValue(link.getFirstValue());
                        limit.addLimitValue(curV);
                        if (link.getFirstUnitValue() != null) {
                            String baseUnit = link.getFirstUnitValue().getName();
                            curV.setValueWithUnit(new BaseStructureValueWithUnit(link.getFirstUnitValue().getCode(), baseUnit));
                        }
                        lims.add(limit);
                        break;
                    default:
                        break;
                }
            }
        }

        // As in the delta variant, the limits are appended only after all results have been added.
        for (StructureMeasurementLimit limit :
                lims) {
            newObject.addLimit(limit);
        }
        return ret;
    }

    /**
     * Get old measurement object
     *
     * @return MeasurementItem
     */
    public MeasurementItem getRawObject() {
        return _oldObject;
    }

    public ResultStatus getStatus() {
        return _status;
    }

    public void setStatus(ResultStatus status) {
        _status = status;
    }

    public StructureMeasurementObject getTranslatedObject() {
        return _newObject;
    }
}
