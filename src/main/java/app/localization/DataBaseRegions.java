/*
 * Row model for the DataBaseRegions table, mapped by DataBaseRegionsAdapter. Unlike
 * AttributeValues it has no Type, and Name, Caption and Description are nullable text.
 */
package app.localization;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class DataBaseRegions extends BaseModel {

    public Integer id;

    public Integer langId;

    public Integer baseId;

    public String name;

    public String caption;

    public String description;

    @Override
    public String toString() {
        return "DataBaseRegions{" +
                "Id='" + id + '\'' +
                ", LangId='" + langId + '\'' +
                ", Name='" + name + '\'' +
                ", Caption='" + caption + '\'' +
                ", Description='" + description + '\'' +
                '}';
    }
}
