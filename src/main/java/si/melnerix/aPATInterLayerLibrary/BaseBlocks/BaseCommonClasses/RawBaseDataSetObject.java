/*
 * Base record shared by data set objects: id, name, caption, visibility and custom-value flags,
 * hidden flag, regions, notes and a parameter group name. All three constructors call Init first,
 * so its defaults hold unless the constructor replaces them. The cursor constructor maps the
 * columns of a database row onto these fields and treats most columns as optional.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses;

import android.content.Context;
import android.database.Cursor;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.Regions;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase.SQliteTypeParsers;

public class RawBaseDataSetObject<T> {

    public int _id;
    public String _name;
    public String _caption;
    protected boolean _visible;
    protected boolean _allowCustomValues;
    protected boolean _allowCustomDropDownValues;
    protected boolean _hidden;
    /**
     * May be null until getInRegions creates it on first use.
     */
    public Regions InRegions;
    protected String Notes;
    private boolean developmentRegion = false;

    protected boolean isNamingParameter = false;

    public boolean isNamingParameter() {
        return isNamingParameter;
    }

    public void setNamingParameter(boolean namingParameter) {
        isNamingParameter = namingParameter;
    }

    public boolean isDevelopmentRegion() {
        return developmentRegion;
    }

    public void setDevelopmentRegion(boolean developmentRegion) {
        this.developmentRegion = developmentRegion;
    }

    /**
     * Writes the same caption field as setCaption.
     */
    public void setTranslation(String translation) {
        _caption = translation;
    }

    /**
     * Visible defaults to true here; _allowCustomValues, _hidden and the naming and development
     * flags start out false.
     */
    private void Init() {

        /*default values*/
        {
            _visible = true;
            _allowCustomDropDownValues = false;
        }
        ParameterGroupName = null;
    }

    private String ParameterGroupName;

    public boolean allowCustomDropDownValues() {
        return _allowCustomDropDownValues;
    }

    public boolean allowCustomValues() {
        return _allowCustomValues;
    }

    public String getCaption() {
        return _caption;
    }

    public int getId() {
        return _id;
    }

    public Regions getInRegions() {
        if(InRegions==null){
            InRegions = new Regions(6);
        }
        return InRegions;
    }

    public void setCaption(String caption) {
        _caption = caption;
    }

    public String getName() {
        return _name;
    }

    public String getNotes() {
        return Notes;
    }

    public String getParameterGroupName() { return ParameterGroupName; }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isHidden() {
        return _hidden;
    }

    public boolean isVisible() {
        return _visible;
    }


    public void setHidden(Boolean hidden) {
        _hidden = hidden;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public RawBaseDataSetObject(int id, String name) {
        Init();
        _id = id;
        // The name is trimmed here, so it must be non-null; the constructor taking a parent stores
        // the name untrimmed.
        _name = name.trim();
    }

    public RawBaseDataSetObject(int id, String name, T parent) {
        Init();
        _id = id;
        _name = name;
    }

    public RawBaseDataSetObject(Context cnt, Cursor cr) {
        Init();

        // Id and Name are read without checking the column index, so the row must have both
        // columns; the columns after them are optional and keep their defaults when absent.
        int idColumnIndex = cr.getColumnIndex("Id");
        _id = cr.getInt(idColumnIndex);

        int nameColumnIndex = cr.getColumnIndex("Name");
        _name = cr.getString(nameColumnIndex);

        int captionColumnIndex = cr.getColumnIndex("Caption");
        if (captionColumnIndex > -1) {
            _caption = cr.getString(captionColumnIndex);
        }

        int xmlDataBaseObjectIdColumnIndex = cr.getColumnIndex("XmlDataBaseObjectId");
        int visibleColumnIndex = cr.getColumnIndex("Visible");
        if (visibleColumnIndex > -1) {
            // Visible and the custom-value flags are read as text and turned into booleans by
            // SqliteParseBoolean.
            String visibleStringSqliteBoolean = cr.getString(visibleColumnIndex);
            _visible = SQliteTypeParsers.SqliteParseBoolean(visibleStringSqliteBoolean);
        }

        int allowCustomValColumnIndex = cr.getColumnIndex("AllowCustomValues");
        if (allowCustomValColumnIndex > -1) {
            String sAllowCustomValues = cr.getString(allowCustomValColumnIndex);
            _allowCustomValues = SQliteTypeParsers.SqliteParseBoolean(sAllowCustomValues);
        }

        int allowCustomDropDownColumnIndex = cr.getColumnIndex("AllowCustomDropDownValues");
        if (allowCustomDropDownColumnIndex > -1) {
            String sAllowCustomDropDownValues = cr.getString(allowCustomDropDownColumnIndex);
            _allowCustomDropDownValues = SQliteTypeParsers.SqliteParseBoolean(sAllowCustomDropDownValues);
        }

        // Without this column, the group name stays null as set by Init.
        int paramGroupNameColumnIndex = cr.getColumnIndex("ParameterGroupName");
        if(paramGroupNameColumnIndex>-1){
            ParameterGroupName = cr.getString(paramGroupNameColumnIndex);
        }
    }
}
