/*
 * Holds one ReservedWords row as public fields, which ReservedWordsAdapter reads and writes.
 */
package app.localization;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ReservedWordModel extends BaseModel {
    public Integer id;

    public Integer langId;

    public String name;

    public String caption;

    public String description;

    @Override
    public String toString() {
        // Wraps each value in single quotes; a null field prints as 'null'.
        return "ParametersModel{" +
                "Id='" + id + '\'' +
                ", LangId='" + langId + '\'' +
                ", Name='" + name + '\'' +
                ", Caption='" + caption + '\'' +
                ", Description='" + description + '\'' +
                '}';
    }
}
