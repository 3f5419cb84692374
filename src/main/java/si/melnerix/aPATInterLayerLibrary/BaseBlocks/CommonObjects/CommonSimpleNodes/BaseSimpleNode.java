/*
 * Represents a named, numbered node read from a database cursor or built in code, and turns its
 * name into a DataValue. Nodes made through FromFileExtender are flagged as not original, while
 * the constructors leave isOriginal true. The cursor constructor fills the key string and caption
 * when those columns exist, and getCaption falls back to the name when no caption was set.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes;

import android.content.Context;
import android.database.Cursor;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.BaseStructureValueWithUnit;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;

public class BaseSimpleNode extends RawBaseDataSetObject<BaseSimpleNode> {
    private String keyString = null;
    protected Boolean isOriginal = true;

    public BaseSimpleNode(int id, String name) {
        super(id, name);
    }

    /**
     * Same as the two-argument constructor, except isOriginal ends false, which isOriginal() then
     * reports to callers.
     */
    public static BaseSimpleNode FromFileExtender(int id, String name) {
        BaseSimpleNode newNode = new BaseSimpleNode(id, name);
        newNode.isOriginal = false;
        return newNode;
    }

    /**
     * Equality here is by exact, case-sensitive name only; ids and captions are ignored.
     */
    public boolean Compare(BaseSimpleNode simpleNode) {

        if (_name.equals(simpleNode._name)) {
            return true;
        }
        return false;
    }

    @Override
    public String getCaption() {
        return _caption == null ? _name : _caption;
    }

    public Object getGenericParent() {
        return GenericParent;
    }

    private Object GenericParent;
    public String getKeyString() {
        return keyString;
    }

    public Boolean isOriginal() {
        return isOriginal;
    }
    public void setGenericParent(Object genericParent) {
        GenericParent = genericParent;
    }

    public void setVisibility(boolean visibility) {
        _visible = visibility;
    }

    /**
     * The raw value is the trimmed name, plus a space and the trimmed unit when a unit is given:
     * name " 12 " with unit "mA" gives "12 mA". The parsed value-with-unit is set only when the
     * untrimmed name is non-empty, and a null name returns the DataValue built from an empty
     * string with nothing else set.
     */
    public DataValue toDataValue(String unit) {
        DataValue dataValue = new DataValue("");
        if (_name != null) {
            String rawValue = !(unit != null) ? _name.trim() : (_name.trim() + " " + unit.trim());
            dataValue.setRawValue(rawValue);
            if (!_name.isEmpty()) {
                dataValue.setValueWithUnit(BaseStructureValueWithUnit.getValueWithUnit(rawValue));
            }
        }

        return dataValue;
    }

    @Override
    public String toString() {
        return "BaseSN{" +
                _id +
                " /" + _name + "}";
    }

    public BaseSimpleNode(Context context, Cursor cursor) {
        super(context, cursor);
        // A missing KeyString column leaves keyString null, but a present column holding SQL NULL
        // falls back to the name.
        int keyStringIDx = cursor.getColumnIndex("KeyString");
        if (keyStringIDx > -1) {
            keyString = cursor.getString(keyStringIDx);
            if (keyString == null) {
                keyString = _name;
            }
        }
        int captionIdx = cursor.getColumnIndex("Caption");
        if (captionIdx > -1) {
            _caption = cursor.getString(captionIdx);
        }


    }

    public BaseSimpleNode(int id,String name, BaseSimpleNode parent){
        super(id,name,parent);
    }

}
