/*
 * Adds two value lists to the base-object link for a parameter: DataValue entries, which carry
 * @Expose, and untyped generic values. Both lists are created lazily with a capacity of two, and
 * each value setter marks the parameter as set through setIsSet. setValue and setGenericValue
 * replace the first element, while addValue and the setValues forms append, optionally after
 * clearing.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import java.util.ArrayList;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IBaseGenericList;

import com.google.gson.annotations.Expose;

public class StructureParameterBase<T extends RawBaseDataSetObject<T>, TList extends IBaseGenericList<T>> extends StructureBaseCommon<T, TList> {

    @Expose
    private List<DataValue> Values;

    private List<Object> GenericValues;
    public static final int INITIAL_VALUES_CAPACITY = 2;
    /**
     * Public, and also read through isSet(); once true it stays true until setIsSet(false), even
     * if the lists are emptied later.
     */
    public boolean isSet = false;

    public boolean isSet() {
        return isSet;
    }


    public void setValue(DataValue value) {
        if (Values == null)
            Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
        setIsSet(true);
        // Replace the first value.

        if (Values.size() > 0)
            Values.remove(0);

        // Removing index 0 and then inserting at 0 keeps later values in place: [a, b, c] after
        // setValue(x) becomes [x, b, c].
        Values.add(0, value);


    }



    public void addValue(DataValue value) {
        if (Values == null)
            Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
        setIsSet(true);

        Values.add(value);
    }

    public StructureParameterBase(TList list) {
        super(list);
    }

    /**
     * Never returns null, and it hands out the live list, so edits made through it change the
     * parameter without touching isSet.
     */
    public List<DataValue> getValues() {
        if (Values == null)
            Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
        return Values;
    }

    /**
     * Appends to any existing values rather than replacing them: [a] plus [b, c] gives [a, b, c];
     * the two-argument form with clear true replaces instead.
     */
    public void setValues(List<DataValue> valueList) {
        if (Values == null)
            Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
        setIsSet(true);

        Values.addAll(valueList);
    }


    public void setValues(List<DataValue> valueList, boolean clear) {
        if (Values == null)
            Values = new ArrayList<>(INITIAL_VALUES_CAPACITY);
        // Clearing comes before setIsSet, so an empty valueList with clear true leaves no values
        // but still marks the parameter as set.
        if (clear) Values.clear();

        setIsSet(true);

        Values.addAll(valueList);
    }

    public List<Object> getGenericValues() {
        if (GenericValues == null)
            GenericValues = new ArrayList<Object>(INITIAL_VALUES_CAPACITY);
        return GenericValues;
    }

    public void setGenericValue(Object value) {
        setIsSet(true);
        if (GenericValues == null)
            GenericValues = new ArrayList<Object>(INITIAL_VALUES_CAPACITY);
        // Replace the first value.
        if (GenericValues.size() > 0)
            GenericValues.remove(0);
        // Same replace-first rule as setValue; on an empty list the value simply becomes the only
        // element.
        GenericValues.add(0, value);
    }

    public void setGenericValues(List<Object> valueList) {
        setIsSet(true);
        if (GenericValues == null)
            GenericValues = new ArrayList<Object>(INITIAL_VALUES_CAPACITY);
        GenericValues.addAll(valueList);
    }

    public void setGenericValues(List<Object> valueList, boolean clear) {
        if (GenericValues == null)
            GenericValues = new ArrayList<Object>(INITIAL_VALUES_CAPACITY);
        if (clear) GenericValues.clear();
        setIsSet(true);
        GenericValues.addAll(valueList);
    }


    public void setIsSet(boolean isSet) {
        this.isSet = isSet;
    }
}
