/*
 * Row model for the BaseObjects table, read and written by BaseObjectsAdapter. Localization finds
 * rows by Id, LangId and Type and reads Caption as the displayed name.
 */
package app.localization;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class BaseObjects2 extends BaseModel {

    public Integer id;

    public Integer langId;

    public String type;

    public String name;

    public String caption;

    public String description;

    @Override
    public String toString() {
        return "BaseObjects{" +
                "Id='" + id + '\'' +
                ", LangId='" + langId + '\'' +
                ", Type='" + type + '\'' +
                ", Name='" + name + '\'' +
                ", Caption='" + caption + '\'' +
                ", Description='" + description + '\'' +
                '}';
    }
}
