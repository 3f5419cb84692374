/*
 * Describes a parameter on top of the id, name and flags of RawBaseDataSetObject: its selectable
 * values, data type, selection mode, default value, unit with prefix and decimal mask. Values come
 * in through addValue, or are built as virtual ones from text and get ids from 1000 upward, past
 * the highest id seen. Adding and removing values records the affected nodes in three SparseArrays
 * keyed by value id, one each for added, removed and updated nodes. The cursor constructor reads
 * these settings from a database row and resolves the default unit and prefix through the shared
 * InterLayerBase instance.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses;

import static si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums.ParseDataTypeValue;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums.ParameterDataValueType;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums.ParameterSelectionMode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNode;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.SimpleNodes;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitAndPrefix;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.RegionParser;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class BcParameterBase<TMySelf> extends RawBaseDataSetObject<TMySelf> {

    private static final String TAG = "aPAT>" + BcParameterBase.class.getSimpleName();
    private String _decimalValuesMask;
    private SimpleNodes Values;
    private EParameterEnums.ParameterDataValueType ParameterValueDataType;
    private SimpleNode DefaultValue;
    private EParameterEnums.ParameterSelectionMode SelectionMode;
    private UnitAndPrefix UnitAndPref;
    /**
     * Another parameter, set through setParameterPointer, which refuses one that has this
     * parameter's own id.
     */
    private BcParameterBase<TMySelf> _parameterPointer;
    /**
     * Nodes inserted by insertVirtualValue, keyed by id; only the first node recorded for an id is
     * kept.
     */
    protected SparseArray<SimpleNode> _hashToBeManipulatedAdded = new SparseArray<SimpleNode>();
    /**
     * Non-original nodes taken out by removeVirtualValue, recorded before they leave Values.
     */
    protected SparseArray<SimpleNode> _hashToBeManipulatedRemoved  = new SparseArray<SimpleNode>();
    protected SparseArray<SimpleNode> _hashToBeManipulatedUpdated = new SparseArray<SimpleNode>();

    public BcParameterBase(int id, String name) {
        super(id, name);
        Init();
    }

    /**
     * Type and selection mode are assigned after Init so that they override its defaults.
     */
    public BcParameterBase(int id, String name, ParameterDataValueType paramUnlnown, EParameterEnums.ParameterSelectionMode parameterSelectionModeSingle) {
        super(id, name);
        Init();
        ParameterValueDataType = paramUnlnown;
        SelectionMode = parameterSelectionModeSingle;
    }

    public BcParameterBase(int id, String name, TMySelf parent) {
        super(id, name, parent);
        Init();
    }


    /**
     * Defaults for the id-and-name constructors; the cursor constructor sets its own instead.
     */
    private void Init() {

        /*values default*/
        {
            Values = new SimpleNodes(10);
            DefaultValue = null;
            _visible = true;
            _allowCustomValues = false;
            SelectionMode = EParameterEnums.ParameterSelectionMode.Single;
            UnitAndPref = null;
            ParameterValueDataType = EParameterEnums.ParameterDataValueType.UnknownType;
        }
    }

    /**
     * Highest value id seen so far, -1 before any value; virtual ids are derived from it.
     */
    private int maxId = -1;

    private void insertVirtualValue(String Value) {

        SimpleNode newNode;
        // Example: with loaded ids 1 to 5, maxId is 5, so the first virtual value gets 1000 and
        // the next 1001; with a loaded id of 1200, the next gets 1201.
        if (maxId < 1000) {
            maxId = 1000;
        } else {
            maxId++;
        }
        newNode = SimpleNode.FromFileExtender(maxId, Value);
        addValue(newNode);

        // An error while recording the new node is only logged, and the node stays in Values.
        try {
            if (_hashToBeManipulatedAdded.get(newNode.getId())==null) {
                _hashToBeManipulatedAdded.put(newNode.getId(),Values.getById(newNode.getId()));
            }
        } catch (Exception ex) {
            Log.d(TAG, String.format("Error adding val: %s", ex.getMessage()));
        }
    }


    public void addValue(SimpleNode value) {
        // Keeps maxId at the largest id ever added, so a later virtual id is always above it;
        // removals never lower it.
        Values.add(value);
        if (value.getId()>maxId){
            maxId = value.getId();
        }
    }

    public void addVirtualValue(String Value, boolean CheckExisting) {

        // With CheckExisting true, nothing is added when Values.containsValue already reports this
        // text; otherwise a duplicate text gets a fresh id.
        if (CheckExisting) {
            if (!Values.containsValue(Value)) {
                insertVirtualValue(Value);
            }
        } else {
            insertVirtualValue(Value);
        }
    }

    public SimpleNode getDefaultValue() {
        return DefaultValue;
    }

    public BcParameterBase<TMySelf> getParameterPointer() {
        return _parameterPointer;
    }

    public ParameterDataValueType getParameterValueDataType() {
        return ParameterValueDataType;
    }

    public ParameterSelectionMode getSelectionMode() {
        return SelectionMode;
    }

    public UnitAndPrefix getUnitAndPrefix() {
        return UnitAndPref;
    }

    public SimpleNode getValueById(int id) {
        return Values.getById(id);
    }

    public SimpleNode getValueByName(String name) {
        return Values.getByName(name);
    }

    public SimpleNodes getValues() {
        return Values;
    }

    /**
     * Builds a new list on each call, holding the values that are visible and not hidden, in
     * Values order.
     */
    public List<SimpleNode> getVisibleValues() {
        List<SimpleNode> vals = new ArrayList<>();
        for (SimpleNode val : Values) {
            if (val.isVisible() && !val.isHidden()) {
                vals.add(val);
            }
        }
        return vals;
    }

    public String get_decimalValuesMask() {
        return _decimalValuesMask;
    }


    /**
     * Unknown ids are ignored. Original nodes are only hidden and recorded as updated, so an
     * original that is already hidden changes nothing. Other nodes are recorded as removed and
     * then deleted from Values.
     */
    public void removeVirtualValue(int id) {
        if (Values.getById(id)==null) return;
        if (Values.getById(id).isOriginal()) {
            if(!Values.getById(id).isHidden()) {
                Values.getById(id).setHidden(true);
                //MANIPULATE METHOD
                if (_hashToBeManipulatedUpdated.get(id)==null) {
                    _hashToBeManipulatedUpdated.put(id,Values.getById(id));
                }
            }
        } else {
            //MANIPULATE METHOD
            if (_hashToBeManipulatedRemoved.get(id)==null) {
                _hashToBeManipulatedRemoved.put(id,Values.getById(id));
            }
            Values.removeById(id);
        }
    }


    public void setDefaultValue(SimpleNode defaultValue) {
        DefaultValue = defaultValue;
    }

    /**
     * parameterPointer must be non-null; a pointer with the same id as this parameter is ignored
     * and the old pointer is kept.
     */
    public void setParameterPointer(BcParameterBase<TMySelf> parameterPointer) {
        if (this.getId()==parameterPointer.getId()) return;
        _parameterPointer = parameterPointer;
    }

    ///////////////FROM DB/////////////////////

    public BcParameterBase(Context cnt, Cursor cr) {
        // The super constructor reads id, name, caption and flags from the row. Init is not called
        // here, so the Visible and AllowCustomValues flags read from the row are kept.
        super(cnt, cr);
        /*values default*/
        {
            Values = new SimpleNodes(10);
            DefaultValue = null;
            SelectionMode = ParameterSelectionMode.Single;
            UnitAndPref = null;
            ParameterValueDataType = EParameterEnums.ParameterDataValueType.UnknownType;
        }

        // Replaces any regions with those parsed from the InRegionMask column.
        getInRegions().clear();
        getInRegions().addAll(RegionParser.ParseRegionsFromString(cr.getString(cr.getColumnIndex("InRegionMask")), 0));

        _decimalValuesMask = cr.getString(cr.getColumnIndex("DecimalMask"));

        int typeIndex = cr.getColumnIndex("DataType");

        int dataTypeRawValue = cr.getInt(typeIndex);

        ParameterValueDataType = ParseDataTypeValue(dataTypeRawValue);

        int selectionModeIndex = cr.getColumnIndex("SelectionMode");
        int selectionModeRawValue = cr.getInt(selectionModeIndex);
        // A raw 0 selects Single and a raw 1 selects Multiple; any other number leaves the Single
        // default.
        if (selectionModeRawValue == 0) {
            SelectionMode = ParameterSelectionMode.Single;
        }
        if (selectionModeRawValue == 1) {
            SelectionMode = ParameterSelectionMode.Multiple;
        }

        int defaultPrefixIndex = cr.getColumnIndex("DefaultPrefix");

        int defaultPrefixVal = cr.getInt(defaultPrefixIndex);

        int defaultUnitIndex = cr.getColumnIndex("DefaultUnit");

        int defaultUnitVal = cr.getInt(defaultUnitIndex);

        // When both ids are negative no unit is set and UnitAndPref stays null; if only one is
        // negative, a UnitAndPrefix is still built, with that id looked up as given.
        if (defaultPrefixVal < 0 && defaultUnitVal < 0) return;

        UnitAndPref = new UnitAndPrefix(
                InterLayerBase.getInterLayer().getUnits().getById(defaultUnitVal),
                InterLayerBase.getInterLayer().getUnitPrefixes().getById(defaultPrefixVal),
                true);
    }
}
