/*
 * Checked exception raised when a version string does not have the expected dotted form.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers;

public class WrongVersionFormatException extends Exception{
    public WrongVersionFormatException(String s) {
        super(s);
    }
}
