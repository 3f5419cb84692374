/*
 * Lazily builds two lookup tables of unit and prefix combinations from the inter-layer's unit and
 * prefix lists, one keyed by the plain unit-prefix string and one by its coded form, and parses
 * strings made of a number and a unit. Either getter creates and fills both tables together when
 * its own table is null. ResetUnitsAndPrefixesHash drops both tables, so the next access rebuilds
 * them from current data.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects;

import java.util.ArrayList;
import java.util.Hashtable;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.SmartConverter;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class UnitsAndPrefixesHashHelper {

    private static Hashtable<String, UnitAndPrefix> _codedUnitAndPrefixesHash;

    private static Hashtable<String, UnitAndPrefix> _unitAndPrefixesHash;

    /**
     * Trims the input before lookup; null, empty or unknown strings return null.
     */
    public static UnitAndPrefix GetCodedUnitAndPrefix(String CodedUnitAndPrefixStr)
    {
        if (CodedUnitAndPrefixStr != null && !CodedUnitAndPrefixStr.isEmpty() && get_codedUnitAndPrefixesHash().containsKey(CodedUnitAndPrefixStr.trim()))
            return get_codedUnitAndPrefixesHash().get(CodedUnitAndPrefixStr.trim());

        return null;
    }

    public static UnitAndPrefix GetUnitAndPrefix(String unitAndPrefixStr)
    {
        if (unitAndPrefixStr != null && !unitAndPrefixStr.isEmpty() && get_unitAndPrefixesHash().containsKey(unitAndPrefixStr.trim()))
            return get_unitAndPrefixesHash().get(unitAndPrefixStr.trim());

        return null;
    }

    /**
     * Expects both tables to be allocated already, as the getters do just before calling it. Units
     * with a negative id are skipped, and when two combinations share a key string the first one
     * found keeps the slot.
     */
    private static void ReloadHash()
    {
        ArrayList<Unit> unitArrayList = InterLayerBase.getInterLayer().getUnits();

        for (Unit unit : unitArrayList)
        {
            if (unit.getId() < 0)
                continue;

            // The prefix list is fetched again for each unit, pairing every unit with every
            // prefix.
            ArrayList<UnitPrefix> unitPrefixArrayList = InterLayerBase.getInterLayer().getUnitPrefixes();

            for (UnitPrefix unitPrefix : unitPrefixArrayList)
            {
                UnitAndPrefix unitAndPrefix = new UnitAndPrefix(unit, unitPrefix, false);

                if (!_unitAndPrefixesHash.containsKey(unitAndPrefix.getUnitPrefixStr()))
                    _unitAndPrefixesHash.put(unitAndPrefix.getUnitPrefixStr(), unitAndPrefix);

                if (!_codedUnitAndPrefixesHash.containsKey(unitAndPrefix.getCodedUnitPrefixStr()))
                    _codedUnitAndPrefixesHash.put(unitAndPrefix.getCodedUnitPrefixStr(), unitAndPrefix);
            }
        }
    }

    public static void ResetUnitsAndPrefixesHash()
    {
        _unitAndPrefixesHash = null;
        _codedUnitAndPrefixesHash = null;
    }

    /**
     * Accepts exactly one number and one unit separated by a single space: "230 V" splits into two
     * parts and proceeds, while "230  V" with two spaces splits into three parts and returns null.
     * The number goes through SmartConverter and the unit through GetUnitAndPrefix; failure at
     * either step returns null rather than a result with HasValue false.
     */
    public static ValueWitPrefixAndUnitResult TryConvertToDataWithUnit(String unitPrefStr)
    {
        SmartConverter.DoubleVal val;
        UnitAndPrefix unitAndPrefix;

        String[] tmp = unitPrefStr.trim().split(" ");

        if (tmp.length != 2)
            return null;

        val = SmartConverter.TryConvertToDouble(tmp[0]);

        if (val == null)
            return null;

        unitAndPrefix = GetUnitAndPrefix(tmp[1]);

        if (unitAndPrefix == null)
            return null;

        return new ValueWitPrefixAndUnitResult(true, val.Value, unitAndPrefix);
    }

    /**
     * Same parsing as TryConvertToDataWithUnit, but the result also carries the given mask.
     */
    public static ValueWitPrefixAndUnitResult TryConvertToValueDataWithUnit(String unitPrefStr, String mask)
    {
        SmartConverter.DoubleVal val;
        UnitAndPrefix unitAndPrefix;

        String[] tmp = unitPrefStr.trim().split(" ");

        if (tmp.length != 2)
            return null;

        val = SmartConverter.TryConvertToDouble(tmp[0]);

        if (val == null)
            return null;

        unitAndPrefix = GetUnitAndPrefix(tmp[1]);

        if (unitAndPrefix == null)
            return null;

        return new ValueWitPrefixAndUnitResult(true, val.Value, unitAndPrefix, mask);
    }

    public static Hashtable<String, UnitAndPrefix> get_codedUnitAndPrefixesHash() {
        if (_codedUnitAndPrefixesHash == null) {
            _unitAndPrefixesHash = new Hashtable<String, UnitAndPrefix>();
            _codedUnitAndPrefixesHash = new Hashtable<String, UnitAndPrefix>();

            ReloadHash();
        }
        return _codedUnitAndPrefixesHash;
    }

    public static Hashtable<String, UnitAndPrefix> get_unitAndPrefixesHash() {
        if (_unitAndPrefixesHash == null) {
            _unitAndPrefixesHash = new Hashtable<String, UnitAndPrefix>();
            _codedUnitAndPrefixesHash = new Hashtable<String, UnitAndPrefix>();

            ReloadHash();
        }
        return _unitAndPrefixesHash;
    }
}
