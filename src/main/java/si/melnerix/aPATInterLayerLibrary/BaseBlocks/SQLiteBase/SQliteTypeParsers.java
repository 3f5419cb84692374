package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

public class SQliteTypeParsers {

    /**
     * Parsing boolean from sqlite
     * @param bol string value of boolean from database
     * @return boolean
     */
    public static Boolean SqliteParseBoolean(String bol){
        // "0" gives false, and any other integer, such as "2" or "-1", gives true. Non-numeric
        // text is true only for "true" in any letter case, and null gives false.
        Boolean bol_result = false;
        try {
            int bol_int = Integer.parseInt(bol);
            if (bol_int == 0) return false;
            else return true;
        } catch (NumberFormatException e) {
            bol_result  = Boolean.parseBoolean(bol);
        }

        return bol_result;
    }
}
