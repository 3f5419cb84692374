/*
 * Row model for Parameters rows. Localization queries it by LangId, Id and Type and returns
 * Caption, using LangId 0 rows as defaults.
 */
package app.localization;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Parameters extends BaseModel {

    public Integer id;

    public Integer langId;

    public String type;

    public String name;

    public String caption;

    public String description;

    @Override
    public String toString() {
        return "Parameters{" +
                "Id='" + id + '\'' +
                ", LangId='" + langId + '\'' +
                ", Type='" + type + '\'' +
                ", Name='" + name + '\'' +
                ", Caption='" + caption + '\'' +
                ", Description='" + description + '\'' +
                '}';
    }
}
