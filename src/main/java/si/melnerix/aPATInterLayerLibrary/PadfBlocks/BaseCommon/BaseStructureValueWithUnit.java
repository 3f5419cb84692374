/*
 * Holds a value as text together with an optional unit-and-prefix suffix, and splits strings such
 * as "230 mV" into those two parts. A non-empty suffix is also resolved through
 * UnitsAndPrefixesHashHelper into a UnitAndPrefix, and getCodedCombinedValueAndData prefers that
 * resolved form when building output. getRawCombinedValueAndData and getValueUnitForView use the
 * raw suffix instead. The static getValueWithUnit treats the trailing run of letters as the suffix
 * and the trimmed rest as the value.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitAndPrefix;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.UnitsAndPrefixesHashHelper;

public class BaseStructureValueWithUnit {
	private String value;
	private String prefixUnit;

	public BaseStructureValueWithUnit( String value, String prefixUnit )
	{
		this.value = value.trim();
		// A null or empty suffix leaves both prefixUnit and baseUnitAndPrefix null, which the
		// combine methods later turn into an empty string.
		if (prefixUnit != null && !prefixUnit.isEmpty()) {
			this.prefixUnit = prefixUnit.trim();
			baseUnitAndPrefix = UnitsAndPrefixesHashHelper.GetUnitAndPrefix( prefixUnit );
		}
	}

	public String getValue() {
		return value;
	}
	/* Composed as Value + PrefixUnit
	 */
	public String getValueUnitForView() {
		return getRawCombinedValueAndData().trim();
	}

	public void setValue(String value) {
		this.value = value.trim();
	}

	// this is just raw string .. this string can be non resolvable
	public String getPrefixUnit() {
		return prefixUnit;
	}
	public void setPrefixUnit( String value) {
		this.prefixUnit = value.trim();
		// An empty suffix also clears the resolved unit, so getCodedCombinedValueAndData falls
		// back to the raw text.
		baseUnitAndPrefix = this.prefixUnit.isEmpty() ? null : UnitsAndPrefixesHashHelper.GetUnitAndPrefix( this.prefixUnit );
	}

	/* For creating new value ecnoded
	 *
	 */
	public String getCodedCombinedValueAndData() {
		// Output is the value, one space, then the suffix, taken from the resolved unit's coded
		// form when one exists and the raw suffix otherwise; with no suffix a trailing space
		// remains, as in "230 ".
		if (baseUnitAndPrefix != null)
			return String.format("%s %s", value, baseUnitAndPrefix.getCodedUnitPrefixStr());
		else {
			// Null fields are stored back as empty strings, so this call changes the object's
			// state.
			if (prefixUnit == null)
				prefixUnit = "";

			if (value == null)
				value = "";

			return String.format("%s %s", value, prefixUnit);
		}
	}

	/**
	 * Joins in the same way as the coded form but always with the raw suffix, and likewise writes
	 * empty strings back over null fields.
	 */
	public String getRawCombinedValueAndData() {


		if (prefixUnit == null)
			prefixUnit = "";

		if (value == null)
			value = "";

		return String.format("%s %s", value, prefixUnit);
	}

	private UnitAndPrefix baseUnitAndPrefix;

	public UnitAndPrefix getBaseUnitAndPrefix() {
		return baseUnitAndPrefix;

	}

	public void setBaseUnitAndPrefix( UnitAndPrefix baseUnitAndPrefix) {
		this.baseUnitAndPrefix = baseUnitAndPrefix;

	}

	/**
	 * Returns the trailing run of letters: "230mV" gives "mV", "12.5" gives "" because its last
	 * char is a digit, and an all-letter or empty string gives null.
	 */
	private static String getPossibleUnitAndValue (String value)
	{
		String possibleUnitPrefix = "";
		if (value == null && value.length() == 0) {
			return "";
		}

		for (int i = value.length() - 1; i >= 0; i--)
		{
			char currentChar = value.charAt(i);

			// the unit ends at the first char from the end that is not a letter
			if (!Character.isLetter(currentChar))
			{
				return possibleUnitPrefix;
			}

			possibleUnitPrefix = currentChar + possibleUnitPrefix;
		}
		// only letters, no value part
		return null;
	}

	public static BaseStructureValueWithUnit getValueWithUnit(String fullstr) {
		String unitAndValueMaybe = getPossibleUnitAndValue(fullstr.trim());
		String valued = fullstr.trim();

		// A null or empty suffix keeps the whole trimmed text as the value and leaves the unit
		// unset.
		if (unitAndValueMaybe != null && unitAndValueMaybe.length() > 0) {
			// The suffix length is cut off the trimmed input and the rest is trimmed again: "230
			// mV" (6 chars) minus "mV" leaves "230 ", then "230".
			valued = fullstr.trim().substring(0,
					fullstr.trim().length() - unitAndValueMaybe.length()).trim();

		}

		// at least the value is pulled up. already trimmed
		return new BaseStructureValueWithUnit(valued, unitAndValueMaybe);
	}
}
