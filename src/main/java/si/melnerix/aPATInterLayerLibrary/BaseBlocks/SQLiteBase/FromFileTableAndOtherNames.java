/*
 * Names the three from-file tables as final strings; writeToDataFromFileTable in
 * SQLiteBaseManipulator queries DataFromFile by the same literal.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

/**
 * Table and other fromfile names static helper
 */

public class FromFileTableAndOtherNames {
    public static final String AFFILIATION_FROM_FILE_TABLE_NAME = "AffiliationFromFile";

    public static final String AFFILIATION_VALUES_FROM_FILE_TABLE_NAME = "AffiliationFromFileValues";

    public static final String DATA_FROM_FILE_TABLE_NAME = "DataFromFile";

}
