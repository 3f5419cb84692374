package app.localization;

/**
 * One row queried in Localization through ParametersAdapter properties. Localization calls isEmpty
 * on caption, so caption must be non-null.
 */
public class Parameters extends kb.a_2 {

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
