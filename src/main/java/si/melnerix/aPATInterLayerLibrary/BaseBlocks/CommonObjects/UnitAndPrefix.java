/*
 * Pairs a Unit with a UnitPrefix and builds two labels once in the constructor: UnitPrefixStr
 * joins prefix name and unit name, and CodedUnitPrefixStr joins prefix name and unit display
 * value. A part whose id is below zero is left out. With prefix name "k", unit name "Volt" and
 * display "V" the labels are "kVolt" and "kV". There are no setters, so the labels never change
 * after construction.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

public class UnitAndPrefix {
    private UnitPrefix Prefix;
    private Unit Unit;
    private String CodedUnitPrefixStr;
    private String UnitPrefixStr;
    private Boolean DisplayUnitAndPrefix = false;


    public UnitAndPrefix(Unit unit, UnitPrefix prefix, boolean displayUnitAndPrefix) {
        Unit = unit;
        Prefix = prefix;
        UnitPrefixStr = "";
        CodedUnitPrefixStr = "";
        DisplayUnitAndPrefix = displayUnitAndPrefix;

        if (prefix.getId() > -1) {
            UnitPrefixStr += prefix.getName();
            CodedUnitPrefixStr += prefix.getName();
        }
        if (unit.getId() > -1) {
            UnitPrefixStr += unit.getName();
            CodedUnitPrefixStr += unit.getDisplayValue();
        }
    }


    /**
     * Returns the coded label; it is a plain method and does not override toString.
     */
    public String ToString() {
        return CodedUnitPrefixStr;
    }

    public String getCodedUnitPrefixStr() {
        return CodedUnitPrefixStr;
    }

    public Boolean getDisplayUnitAndPrefix() {
        return DisplayUnitAndPrefix;
    }

    public UnitPrefix getPrefix() {
        return Prefix;
    }

    public Unit getUnit() {
        return Unit;
    }

    public String getUnitPrefixStr() {
        return UnitPrefixStr;
    }
}
