/*
 * Gives each filter kind an integer code and turns text codes into filter kinds.
 */
package app.filter;

public enum FilterType {
    FILTER_PROJECT_NAME(0),
    FILTER_LOCATION_NAME(1),
    FILTER_APPLIANCE_ID(2),
    FILTER_APPLIANCE_LOCATION(3),
    /**
     * Code 10 is declared between codes 3 and 4, so ordinal order is not the same as code order.
     */
    FILTER_QR_APPLIANCE_ID(10),
    FILTER_APPLIANCE_NAME(4),
    FILTER_RETEST_DATE(5),
    FILTER_TEST_DATE(6),
    FILTER_UNKNOWN(-1);

    public int code;

    FilterType(int code) { this.code = code; }

    /**
     * Builds a new array on each call, in declaration order, with FILTER_UNKNOWN last.
     */
    public static FilterType[] all() {
        return new FilterType[]{
                FILTER_PROJECT_NAME,
                FILTER_LOCATION_NAME,
                FILTER_APPLIANCE_ID,
                FILTER_APPLIANCE_LOCATION,
                FILTER_QR_APPLIANCE_ID,
                FILTER_APPLIANCE_NAME,
                FILTER_RETEST_DATE,
                FILTER_TEST_DATE,
                FILTER_UNKNOWN};
    }

    /**
     * Matches case-insensitively and tests the options in order, returning on the first match. For
     * example, "Test Date" gives FILTER_TEST_DATE, while "10" or any other unmatched text gives
     * FILTER_UNKNOWN. A null argument throws NullPointerException.
     */
    public static FilterType fromString(String code) {
        if(code.equalsIgnoreCase("0"))
            return FILTER_PROJECT_NAME;
        if(code.equalsIgnoreCase("1"))
            return FILTER_LOCATION_NAME;
        if(code.equalsIgnoreCase("2"))
            return FILTER_APPLIANCE_ID;
        if(code.equalsIgnoreCase("3"))
            return FILTER_APPLIANCE_LOCATION;
        if(code.equalsIgnoreCase("4"))
            return FILTER_APPLIANCE_NAME;
        if(code.equalsIgnoreCase("5"))
            return FILTER_APPLIANCE_ID;
        if(code.equalsIgnoreCase("6"))
            return FILTER_APPLIANCE_LOCATION;
        if(code.equalsIgnoreCase("7"))
            return FILTER_APPLIANCE_NAME;
        // FILTER_QR_APPLIANCE_ID is reached only through this text, not through its numeric code.
        if(code.equalsIgnoreCase("SCAN_FILTER_APP_ID"))
            return FILTER_QR_APPLIANCE_ID;
        if(code.equalsIgnoreCase("retest date"))
            return FILTER_RETEST_DATE;
        if(code.equalsIgnoreCase("test date"))
            return FILTER_TEST_DATE;
        return FILTER_UNKNOWN;
    }

}
