/*
 * Row model for the AttributeValues table, read and written by AttributeValuesAdapter. Each row
 * holds a localized caption for one named value and is keyed by Id, with a language and a BaseId.
 */
package app.localization;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AttributeValues extends BaseModel {

    public Integer id;

    public Integer langId;

    public Integer baseId;

    public String type;

    public String name;

    public String caption;

    public String description;

    @Override
    public String toString() {
        return "AttributeValues{" +
                "Id='" + id + '\'' +
                ", LangId='" + langId + '\'' +
                ", Type='" + type + '\'' +
                ", Name='" + name + '\'' +
                ", Caption='" + caption + '\'' +
                ", Description='" + description + '\'' +
                '}';
    }
}
