/*
 * Wraps whole-string regex checks that return a Boolean: a decimal mask written with '#', text
 * wrapped in double square brackets, and a pattern the caller supplies.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers;

public class RegexMatch
{


    public static Boolean TextMatchesDecimalValueMask( String propEditTextFormat)
    {

        // String.matches needs the entire text to match, so "#.##" and "###" pass while "#." and
        // "##.#" fail.
        if (propEditTextFormat.matches("#\\.#+|#+"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    public static Boolean TextMatchesMaskPrefixAndUnitExtention(String str)
    {
        // Whole-string match: "[[V]]" passes, "x[[V]]" fails.
        if (str.matches("\\[\\[(.*?)\\]\\]"))
            return true;

        return false;
    }

    public static Boolean TextMatchesMatchesRegex(String str, String regex)
    {
        if (str.matches(regex))
            return true;

        return false;
    }


}
