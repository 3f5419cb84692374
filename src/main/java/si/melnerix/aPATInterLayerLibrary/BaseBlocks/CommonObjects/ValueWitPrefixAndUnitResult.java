/*
 * Holds the outcome of parsing a number with a unit and prefix: whether a value exists, the value,
 * the matched UnitAndPrefix and an optional mask. It is package-private, and its fields are set
 * only by the constructors.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

class ValueWitPrefixAndUnitResult
{
    /**
     * Stays null when the three-argument constructor is used.
     */
    private String Mask = null;

    private Boolean HasValue;

    private double Value;

    private UnitAndPrefix UnitAndPrefix;

    public ValueWitPrefixAndUnitResult(Boolean hasValue, double value, UnitAndPrefix unitAndPrefix)
    {
        HasValue = hasValue;
        Value = value;
        UnitAndPrefix = unitAndPrefix;
    }

    public Boolean getHasValue() {
        return HasValue;
    }

    public String getMask() {
        return Mask;
    }

    public UnitAndPrefix getUnitAndPrefix() {
        return UnitAndPrefix;
    }

    public double getValue() {
        return Value;
    }

    public ValueWitPrefixAndUnitResult (Boolean hasValue, double value, UnitAndPrefix unitAndPrefix, String mask)
    {
        HasValue = hasValue;
        Value = value;
        UnitAndPrefix = unitAndPrefix;
        Mask = mask;
    }
}
