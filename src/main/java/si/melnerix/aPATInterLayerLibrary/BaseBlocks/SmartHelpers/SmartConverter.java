/*
 * Parses text to double, with a variant that returns null instead of throwing.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers;

public class SmartConverter
{



    public static class DoubleVal {
        public double Value;

        public DoubleVal(double value) {
            Value = value;
        }
    }

    public static double ToDouble( String strValue)
    {
        // Surrounding whitespace is trimmed first, so " 2.5 " gives 2.5.
        return Double.parseDouble(strValue.trim());


    }

    /**
     * The boxed DoubleVal lets a caller tell a failed parse, returned as null, apart from a real
     * value; any exception, null input included, yields null.
     */
    public static DoubleVal TryConvertToDouble(String strVal) {
        try
        {
            double val = ToDouble(strVal);
            return new DoubleVal(val);
        }
        catch (Exception ignored) {

        }

        return null;
    }



}
