/*
 * Holds a prefix ending and a unit ending; copy builds a new pair with the same two strings, and
 * join puts the prefix before the unit.
 */
package app.measurement;

public class EndingPair
{
    public String prefixEnding;
    public String unitEnding;

    public EndingPair(String prefixEnding, String unitEnding)
    {
        this.prefixEnding = prefixEnding;
        this.unitEnding = unitEnding;
    }

    public EndingPair copy()
    {
        return new EndingPair(prefixEnding, unitEnding);
    }

    public String join()
    {
        return String.format("%s%s", prefixEnding, unitEnding);
    }
}
