/*
 * Holds a parameter family id, kept as the string "1" rather than as an int.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

public class EnumsAndConstants {
    public static final String DataBaseParameter_FamilyId = "1";
}
