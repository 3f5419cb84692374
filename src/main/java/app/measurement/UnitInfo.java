/*
 * Pairs a unit code with its name; getDisplayName replaces each "Ohm" in the name with the Greek
 * capital omega.
 */
package app.measurement;

public class UnitInfo
{
    public String code;
    public String name;

    public UnitInfo(String code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public String getDisplayName()
    {
        return name.replace("Ohm", "\u03a9");
    }

    public String getName()
    {
        return name;
    }

    public String getCode()
    {
        return code;
    }
}
