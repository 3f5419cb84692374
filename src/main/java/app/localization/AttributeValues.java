package app.localization;

/**
 * One row of the AttributeValues table. AttributeValuesAdapter reads and writes each public field
 * under the capitalised column of the same name.
 */
public class AttributeValues extends kb.a_2 {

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
