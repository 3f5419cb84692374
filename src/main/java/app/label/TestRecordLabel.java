/*
 * Holds one test record's label fields and formats them for printing according to the operator's
 * region. The constructor reads numbered parameters from a StructureResultHelper, parses the
 * retest period and hands everything to initialize, which stores the strings, parses test and
 * expiry dates and builds regionInfo from the default shared preferences. The LabelData getters
 * then truncate text to maxLength and pick date and code formats from regionInfo's category and
 * variant, sharing the formatter field between calls.
 */
package app.label;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import app.appliance.RegionHelper;
import logging.AppLogger;
import app.result.StructureResultHelper;
import app.util.LogTag;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.StatusEnum;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/**
 * Model class for label data extraction
 */
public class TestRecordLabel implements  LabelData {
    public static final String TAG = LogTag.getLogTag() + TestRecordLabel.class.getSimpleName();
    public String testCode;
    public String model;
    public String firmware;
    public String category;
    public String region;
    public int retestMonths;
    public String serial;
    public DateTime testDate;
    public DateTime expiryDate;
    public String operator;
    public DateTimeFormatter formatter;
    public StatusEnum status;
    public RegionHelper.RegionCode regionInfo;
    /**
     * Shared by every instance; truncate cuts any longer string to this many characters.
     */
    public static int maxLength = 15;

    public TestRecordLabel(StructureResultHelper structure, Context context) {
        // Only the first space-separated token is parsed, so "12 months" gives 12; a non-number
        // leaves 0.
        String retest = MainPagerActivity.getParameterValue(structure, 215);
        int retestInt = 0;
        try {
            String[] retestParts = retest.split(" ");
            retestInt = Integer.parseInt(retestParts[0]);
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Error parsing retest period");
        }
        StatusEnum status = structure.getStructureObject().getOverAllStatus();
        // Parameters map by position: 255 test code, 195 model, 194 operator, 212 firmware, 261
        // category, 257 expiry date, 259 serial.
        initialize(
                MainPagerActivity.getParameterValue(structure, 255),
                MainPagerActivity.getParameterValue(structure, 195),
                MainPagerActivity.getParameterValue(structure, 194),
                MainPagerActivity.getParameterValue(structure, 212),
                retestInt,
                MainPagerActivity.getParameterValue(structure, 261),
                MainPagerActivity.getParameterValue(structure, 257),
                MainPagerActivity.getParameterValue(structure, 259),
                status,
                PreferenceManager.getDefaultSharedPreferences(context).getString("region", RegionHelper.defaultRegion)
        );
    }

    /**
     * Create common entry for parsing test date
     * @param testDate string that holds formatted test date
     */
    public void parseTestDate(String testDate) {
        DateTimeFormatter customFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        DateTime dt;
        // Only dd.MM.yyyy HH:mm:ss is accepted; an empty or unparsable string falls back to the
        // current time rather than failing.
        if(testDate.length()>0){
            try {
                dt = customFormatter.parseDateTime(testDate);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.getInstance().log("Wrong date parsing, trying to parse:"+testDate+"Exception>"+e.getMessage());
                dt = DateTime.now();
            }
        } else {
            dt = DateTime.now();
        }
        this.testDate = dt;
    }

    /**
     * Common initialization
     */
    public final void initialize(String testCode, String model, String operator, String firm, int retest, String category, String date, String serial, StatusEnum status, String region) {
        this.testCode = testCode;
        this.model = model;
        this.operator = operator;
        this.firmware = firm;
        this.retestMonths = retest;
        this.category = category;
        this.serial = serial;
        this.status = status;
        this.region = region;
        // The test date is parsed from the category argument, and it must be set before
        // parseExpiryDate, which adds the retest months to it when no expiry date is given.
        parseTestDate(category);
        parseExpiryDate(date, retest);
        // region initialization
        String regionOfOperator = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getString("region", RegionHelper.defaultRegion);
        regionInfo = new RegionHelper.RegionCode(regionOfOperator);
    }

    public RegionHelper.RegionCode getRegionInfo() {
        return regionInfo;
    }

    /**
     * Truncates string to maximum length specified in maxLenght;
     * It is used to truncate string before printing
     * @param src source string
     * @return truncated string
     */
    public final String truncate(String src) {
        int srcLen = src.length();
        // For example, a 17-character serial keeps its first 15; a null source throws
        // NullPointerException.
        if (srcLen > maxLength) {
            return src.substring(0, maxLength);
        } else {
            return src;
        }
    }
    
    @Override
    public String getExpiryDate() {
        // Category 256 variant 1 and category 512 variant 0 use an English month-name pattern;
        // every other region uses dd.MM.yyyy. The chosen formatter is also kept in the formatter
        // field.
        if ((regionInfo.category == 256 && regionInfo.variant == 1) ||
                (regionInfo.category == 512 && regionInfo.variant == 0)) {
            formatter = DateTimeFormat.forPattern("MMM.dd,yyyy").withLocale(Locale.ENGLISH);
        } else {
            formatter = DateTimeFormat.forPattern("dd.MM.yyyy");
        }
        return expiryDate.toString(formatter);
    }

    @Override
    public String getSerial() {
        return truncate(serial);
    }

    @Override
    public String getTestDate() {
        if ((regionInfo.category == 256 && regionInfo.variant == 1) ||
                (regionInfo.category == 512 && regionInfo.variant == 0)) {
            formatter = DateTimeFormat.forPattern("MMM.dd,yyyy").withLocale(Locale.ENGLISH);
        } else {
            formatter = DateTimeFormat.forPattern("dd.MM.yyyy");
        }
        return testDate.toString(formatter);
    }

    @Override
    public String getCode() {
        // strip region prefixes and markers from the test code
        String clearTestCode = testCode.replace("N", "").replace("A","").replace("*","");
        // try to convert - if it is not a number it could be a custom code
        int asInt = 0;
        try {
            asInt = Integer.parseInt(clearTestCode);
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Shortest is not number. Could be custom? > " + ex.getMessage());
        }
        // For example, with testCode "N7" the markers are removed to give 7, and in this first
        // branch "%03d" gives "Code:007"; a code that does not parse gives asInt 0 and, in this
        // branch only, an empty string.
        if((regionInfo.category == 256 && regionInfo.variant == 1) ||
                (regionInfo.category == 512 && regionInfo.variant == 0)) {
            String stringCode = String.format("%03d", asInt);
            if(testCode.equals("0") || testCode.equals("000") || asInt==0){
                return "";
            }
            return "Code:" + truncate(stringCode);
        } else if(regionInfo.category == 256 && regionInfo.variant == 2) {
            String stringCode = String.format("%02d", asInt);
            if(testCode.equals("0") || testCode.equals("000")) {
                return "";
            }
            return "Code:N" + truncate(stringCode);
        }  else if(regionInfo.category == 256 && regionInfo.variant == 0) {
            String stringCode = String.format("%02d", asInt);
            if(testCode.equals("0") || testCode.equals("000")) {
                return "";
            }
            return "Code:A" + truncate(stringCode);
        }
        // Other regions print the raw test code, truncated, with no padding.
        return "Code:" + truncate(testCode);
    }

    @Override
    public String getOperator() {
        return truncate(operator);
    }

    @Override
    public void incrementId() {
        // Appends "1" to the operator, so "OP" becomes "OP1"; later getOperator calls see the
        // change.
        operator += "1";
    }

    @Override
    public String getModel() {
        return truncate(model);
    }

    @Override
    public String getStatusText() {
        // NotSet, Fail and Cancel all print the fail string; only Ok prints pass, and any other
        // status gives an empty string.
        switch (status) {
            case NotSet:
                return PatApplication.getAppResources().getString(R.string.autotest_status_fail);
            case Ok:
                return PatApplication.getAppResources().getString(R.string.autotest_status_pass);
            case Fail:
                return PatApplication.getAppResources().getString(R.string.autotest_status_fail);
            case Cancel:
                return PatApplication.getAppResources().getString(R.string.autotest_status_fail);
            default:
                return "";
        }
    }

    /**
     * Calculate expiry date as test date + retest months if expire date is empty
     *
     * @param expiryDate expire date if it is already calculated
     * @param retestMonths retest months from structure
     */
    public final void parseExpiryDate(String expiryDate, int retestMonths) {
        DateTimeFormatter customFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        DateTime dt;
        // An empty string means the expiry is derived as the test date plus retestMonths, for
        // example 12 months later; a bad string falls back to now, not to the derived date.
        if(expiryDate.length()==0) {
            dt = this.testDate.plusMonths(retestMonths);
        } else {
            try {
                dt = customFormatter.parseDateTime(expiryDate);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.getInstance().log("Wrong date parsing, trying to parse:"+expiryDate+"Exception>"+e.getMessage());
                dt = DateTime.now();
            }
        }
        this.expiryDate = dt;
    }
}
