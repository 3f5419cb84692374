/*
 * Turns instrument QR text into label data and printer commands. parseQrData splits the text into
 * CRLF lines and picks a layout by fixed line positions. It hands the lines to parseFormatB130 or
 * parseFormatB10, which fill an ApplianceLabelData and tag it with formatVersion 2 or 1.
 * applyStatusConversion may then rewrite its status and qrPart through ResultStatus. The
 * string-building methods read offsets, darkness and label choices from SharedPreferences, load
 * logo templates, and branch on printer model and region category to pick a ZplLabelBuilder
 * method. formatDate renders dates by the saved region.
 */
package app.label;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.appliance.RegionHelper;
import app.util.LogTag;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly.
 */
public abstract class LabelParseUtils {
    /**
     * Tag for every log call here: the shared app tag plus this class's suffix.
     */
    public static String logTag = LogTag.getLogTag() + ">LabelParseUtils";
    /**
     * Returns the middle piece only when splitting on double quotes gives exactly two pieces.
     * String.split drops trailing empties, so 'A="xyz"' gives ["A=", "xyz"] and returns xyz. No
     * quote (one piece) or text after the closing quote (three pieces) returns an empty string.
     */
    public static String extractQuoted(String qrPart) {  // extract the text between quotes
        String[] parts = qrPart.split("\"");
        if (parts.length == 2) {
            return parts[1];
        }
        return "";
    }

    public static ApplianceLabelData parseQrData(String qrData) throws Exception {
        ApplianceLabelData applianceLabelData = null;

        // Only CRLF separates lines; text using bare LF stays one element, so reading index 11
        // throws.
        String[] parts = qrData.split("\r\n");
        String testPart = parts[11];
        if (testPart.startsWith("b130")) {
            applianceLabelData = parseFormatB130(parts);
            return applianceLabelData;
        }
        // The same b10 layout shifted down by one line is accepted with offset 1, which moves
        // every field index in parseFormatB10.
        if (parts[27].startsWith("b10")) {
            applianceLabelData = parseFormatB10(parts, 0);
            return applianceLabelData;
        }
        if (parts[28].startsWith("b10")) {
            applianceLabelData = parseFormatB10(parts, 1);
            return applianceLabelData;
        }
        throw new Exception("Unknown QR format");
    }

    public static ApplianceLabelData parseFormatB130(String[] parts) {
        String[] elements;
        String data = extractQuoted(parts[11]);
        String[] splitData = data.split("/");

        String serialNumber, applianceId, userName;
        String status = "";

        // The -1 limit keeps trailing empty elements, so 'x:ID:SN::' still has five elements and
        // an empty user is stored as "" instead of failing on index 4.
        elements = splitData[1].split(":", -1);
        applianceId = elements[1];
        serialNumber = elements[2];
        userName = elements[4];

        String autotestShortcode = "";
        elements = splitData[2].split(":", -1);
        autotestShortcode = elements[1];
        // For example, 'x:AT:y:0' has four elements and reads '0' at index 3, while 'x:AT:0' has
        // three and reads it at index 2.
        int diff = 0; // the status position depends on the element count
        if (elements.length != 4) {
            diff = 1;
        }
        // '0' selects the localized pass text, and every other value selects the fail text.
        if (elements[3 - diff].equals("0")) {
            status = PatApplication.getAppResources().getString(R.string.autotest_status_pass);
        } else {
            status = PatApplication.getAppResources().getString(R.string.autotest_status_fail);
        }
        // Checked after the pass/fail choice so that '1' replaces the fail text with an empty
        // status.
        if (elements[3 - diff].equals("1")) {
            status = "";
        }

        String measurementDate;
        elements = splitData[3].split(":", -1);
        measurementDate = elements[1];
        // formatDate gives the region's display form, or '???' when the text does not parse;
        // elements[1] keeps the raw text for the retest calculation below.
        measurementDate = formatDate(measurementDate);

        ApplianceLabelData applianceLabelData = new ApplianceLabelData();
        // Without a third element, retestDate keeps its initial empty string.
        if (elements.length > 2) {
            try { // the retest period element may be missing
                String retestDate;
                String period;
                period = elements[2];            // process retest date
                DateTimeFormatter patDtf = DateTimeFormat.forPattern("ddMMyyyyHHmm");
                // Reparses the raw date rather than the formatted one, then adds the period in
                // months: 150320241030 with period 12 gives 15.03.2025. Joda clamps to month end,
                // so 31.01 plus one month lands on the last day of February. A non-numeric period
                // or bad date is only logged, leaving retestDate empty.
                DateTime dt = DateTime.parse(elements[1], patDtf);

                DateTime dt2 = dt.plusMonths(Integer.parseInt(period));
                DateTimeFormatter dtf2 = DateTimeFormat.forPattern("dd.MM.yyyy");
                // Always dd.MM.yyyy, unlike the measurement date, which follows the region.
                retestDate = dt2.toString(dtf2);
                ApplianceLabelData.setRetestDate(applianceLabelData, retestDate);
            } catch (Exception ex) {
                Log.e(logTag,"Error parsing retest period");
            }
        }

        ApplianceLabelData.setApplianceId(applianceLabelData,applianceId);
        ApplianceLabelData.setSerialNumber(applianceLabelData,serialNumber);
        ApplianceLabelData.setAutotestShortcode(applianceLabelData,autotestShortcode);
        ApplianceLabelData.setMeasurementDate(applianceLabelData,measurementDate);
        ApplianceLabelData.setUserName(applianceLabelData,userName);
        ApplianceLabelData.setStatus(applianceLabelData,status);
        // qrPart keeps the whole quoted record; the label builders print it as the QR, and
        // applyStatusConversion inspects it.
        applianceLabelData.qrPart = data;
        // buildInstrumentLabel compares formatVersion against 1 to warn about a region mismatch,
        // so the value separates b130 data from b10.
        applianceLabelData.formatVersion = 2;

        return applianceLabelData;
    }

    /**
     * Each value is the quoted text on its own line at a fixed index plus elementOffset (0 or 1):
     * 15 measurement date, 17 retest date, 19 user, 21 status, 26 appliance id, 27 the QR record.
     * Values are stored as read, with no date formatting. The shortcode is set empty and
     * serialNumber stays null. A line that does not split into exactly two quote pieces yields an
     * empty value.
     */
    public static ApplianceLabelData parseFormatB10(String[] parts, int elementOffset) {
        String qrPart;

        qrPart = extractQuoted(parts[elementOffset + 27]);
        String applianceIdPart = extractQuoted(parts[elementOffset + 26]);
        String measurementDatePart = extractQuoted(parts[elementOffset + 15]);
        String retestDatePart = extractQuoted(parts[elementOffset + 17]);
        String userNamePart = extractQuoted(parts[elementOffset + 19]);
        String statusPart = extractQuoted(parts[elementOffset + 21]);

        ApplianceLabelData applianceLabelData = new ApplianceLabelData();
        ApplianceLabelData.setApplianceId(applianceLabelData,applianceIdPart);
        ApplianceLabelData.setAutotestShortcode(applianceLabelData,"");
        ApplianceLabelData.setMeasurementDate(applianceLabelData,measurementDatePart);
        ApplianceLabelData.setRetestDate(applianceLabelData,retestDatePart);
        ApplianceLabelData.setUserName(applianceLabelData,userNamePart);
        ApplianceLabelData.setStatus(applianceLabelData, statusPart);
        applianceLabelData.qrPart = qrPart;
        applianceLabelData.formatVersion = 1;

        return  applianceLabelData;
    }

    /**
     * Changes alv in place, and only when four conditions hold: translateStatus is set,
     * ResultStatus recognizes qrPart as detailed V3, the parsed result is flagged overridden, and
     * its code is RESULT_FAIL. Then the stored status text is translated and qrPart is normalized,
     * so the printed QR carries the change too. qrData serves only the debug log.
     */
    public static void applyStatusConversion(String qrData, boolean translateStatus, ApplianceLabelData alv) {
        if (translateStatus && ResultStatus.isDetailedV3(alv.qrPart)) {
            ResultStatus.QrResult result = ResultStatus.parseResult(alv.qrPart);
            if (result.overridden) {
                // Logged for every overridden result, including ones whose code is not RESULT_FAIL
                // and so stay unchanged.
                Log.d(logTag, "Status different: orig string:" + qrData);
                if (result.resultCode == ResultStatus.RESULT_FAIL) {
                    String newStatus = ApplianceLabelData.readStatus(alv);
                    newStatus = ResultStatus.translateResult(newStatus);
                    ApplianceLabelData.setStatus(alv, newStatus);
                    alv.qrPart = ResultStatus.normalizeQrCode(alv.qrPart);
                }
            }
        }
    }

    /**
     * Measures the text between '"V3/' and a closing quote. Up to 450 characters gives 'QR length:
     * n', more gives a warning, and no match gives 'QR length UNKNOWN'. For example, '"V3/abc"'
     * yields 'QR length: 3'.
     */
    public static String checkQrLength(String qrCode) {
        String resultMessage = "";
        // DOTALL lets .* cross line breaks, and the match is greedy, so it ends at the last quote
        // in the whole input and counts any later quoted lines too.
        Pattern pattern = Pattern.compile("\"(V3/)(.*)(\")", Pattern.MULTILINE | Pattern.DOTALL);
        Matcher m = pattern.matcher(qrCode);
        if (m.find()) {
            String prefix = m.group(1);
            String qrData = m.group(2);
            String terminator = m.group(3);
            if (qrData.length() > 450) {
                resultMessage = "QR length might be too big and QR might be unreadable!!!!.";
            } else {
                resultMessage = "QR length: " + qrData.length();
            }
        } else {
            resultMessage = "QR length UNKNOWN";
        }
        return resultMessage;
    }

    /**
     * Reads the saved region from default preferences on every call. Category 256 variant 1 and
     * category 512 variant 0 get English month-first output, so 150320241030 becomes Mar.15,2024.
     * All other regions get 15.03.2024.
     */
    public static String formatDate(String datetime) {

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext());
        String savedRegion = defaultPrefs.getString("region", RegionHelper.defaultRegion);
        final RegionHelper.RegionCode regionCode = new RegionHelper.RegionCode(savedRegion);
        // input format is ddMMyyyyHHmm
        String format = "ddMMyyyyHHmm";
        DateTimeFormatter patDtf2 = DateTimeFormat.forPattern(format);
        DateTime dtMeasurement = null;
        // Joda throws IllegalArgumentException for text not matching ddMMyyyyHHmm, and that case
        // returns '???' at once.
        try {
            dtMeasurement = patDtf2.parseDateTime(datetime);
        } catch (IllegalArgumentException e) {
            dtMeasurement = new DateTime();
            return "???";
        }
        // month-first format for these region variants

        if ((regionCode.category == 256 && regionCode.variant == 1) ||
                (regionCode.category == 512 && regionCode.variant == 0)) {
            format = "MMM.dd,yyyy";
            // Locale.ENGLISH keeps the month abbreviation English whatever the device language;
            // the numeric branch needs no locale.
            DateTimeFormatter destFormat2 = DateTimeFormat.forPattern(format).withLocale(Locale.ENGLISH);
            if (dtMeasurement != null) {
                String str = dtMeasurement.toString(destFormat2);
                return str;
            } else {
                return "???";
            }
        } else {
            format = "dd.MM.yyyy";
            DateTimeFormatter destFormat = DateTimeFormat.forPattern(format);
            if (dtMeasurement != null) {
                String str = dtMeasurement.toString(destFormat);
                return str;
            } else {
                return "???";
            }
        }
    }

    /**
     * When field 0 contains V2 or V3, appends "1" to colon element 1 of field 1. For example,
     * "V3/a:7:b/c" becomes "V3/a:71:b/c". For V2 or V3 input, field 1 must have at least two colon
     * elements. Other input is returned unchanged.
     */
    public static String fixVersionField(String qrCode) {
        String editedQrCode;
        // The -1 limit keeps empty fields, so doubled or trailing slashes survive the rejoin.
        String[] elements = qrCode.split("/", -1);

        StringBuilder combinedElements = new StringBuilder();
        // Input without a slash skips this block, and the loop below returns its single field as
        // is.
        if (elements.length > 1) {
            String secondField = elements[1];
            String[] furtherElements = secondField.split(":",-1);
            String newVers = null;
            // Uses contains, not equals, so any field 0 with V2 or V3 anywhere inside it
            // qualifies.
            if (elements[0].contains("V2")) { // append "1" to the 2nd element
                newVers = furtherElements[1] + "1";
            }
            if (elements[0].contains("V3")) {
                newVers = furtherElements[1] + "1";
            }

            // Rejoins the colon elements in order, so when newVers is null field 1 comes out
            // exactly as it went in.
            for (int i = 0; i < furtherElements.length; i++) {
                if (i == 1 && newVers != null) {
                    combinedElements.append(newVers);
                } else {
                    combinedElements.append(furtherElements[i]);
                }
                if (i < furtherElements.length - 1) {
                    combinedElements.append(":");
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        // Substitutes the rebuilt field 1 and restores a slash between neighbouring fields,
        // leaving every other field untouched.
        for (int i = 0; i < elements.length; i++) {
            if (i == 1) {
                sb.append(combinedElements.toString());
            } else {
                sb.append(elements[i]);
            }
            if (i < elements.length - 1) {
                sb.append("/");
            }
        }

        editedQrCode = sb.toString();
        return editedQrCode;
    }

    /**
     * Builds the command for a tested label, taking the region from the label itself. For the five
     * listed models, category 512 uses a one-by-one layout. Any other category uses the compact
     * label or the full label with table captions. Any other model returns commandString as
     * passed. A non-numeric offset such as '1.5' throws NumberFormatException out of this method.
     */
    public static String buildLabel(TestRecordLabel label, String fullQrCode, String commandString, PrinterModel printerModel, Context context, SharedPreferences sp) {
        // The private 'apat' prefs hold the EU long label selection and captions. Offsets and
        // darkness come from default prefs, and the mirror flag comes from sp.
        SharedPreferences preferences = context.getSharedPreferences("apat", Context.MODE_PRIVATE);

        String xOffs = PreferenceManager.getDefaultSharedPreferences(context).getString("label_X_offset", "0");
        String yOffs = PreferenceManager.getDefaultSharedPreferences(context).getString("label_Y_offset", "0");
        String relativeDarkness = PreferenceManager.getDefaultSharedPreferences(context).getString("zebra_relative_darkness", "0");

        // A blank offset counts as 0, so parseInt below does not throw on it.
        if (xOffs.length() == 0) {
            xOffs = "0";
        }
        if (yOffs.length() == 0) {
            yOffs = "0";
        }

        // Each offset reaches the builder multiplied by 8, so a stored 2 becomes 16.
        int horizontalOffset = Integer.parseInt(xOffs);
        int verticalOffset = Integer.parseInt(yOffs);

        boolean mirrorImage = sp.getBoolean("label_double_print",false);

        // Templates are read from storage on each call, and a missing file yields an empty
        // template string.
        LabelTemplates lt = new LabelTemplates();
        lt.loadTemplates();
        String primaryTemplate=lt.getPrimaryTemplate();
        String secondaryTemplate=lt.getSecondaryTemplate();

        switch (printerModel) {
            case ZEBRA_2824:
            case ZEBRA_P4T:
            case ZEBRA_RW_220:
            case GODEX_RT200:
            case PRINTEK_MTP400:
                RegionHelper.RegionCode regionCode = label.getRegionInfo();
                if (regionCode.category == 512) {
                    // The saved orientation never decides here: each of the five models is forced
                    // below, the three in the first test to layout 1 and the two in the second to
                    // layout 0.
                    int labelOrintationWhenOneByOne = sp.getInt("label_orintation", 0);
                    if (printerModel == PrinterModel.ZEBRA_2824 || printerModel==PrinterModel.ZEBRA_RW_220 || printerModel==PrinterModel.GODEX_RT200) {
                        labelOrintationWhenOneByOne = 1;
                    }
                    if (printerModel == PrinterModel.PRINTEK_MTP400 || printerModel == PrinterModel.ZEBRA_P4T) {
                        labelOrintationWhenOneByOne = 0;
                    }

                    switch (labelOrintationWhenOneByOne) {
                        case 0:
                            // Layout 0 covers two models: the one tested here uses the QR-bitmap
                            // builder and the other uses the rotated builder.
                            if (printerModel==PrinterModel.PRINTEK_MTP400){
                                commandString = ZplLabelBuilder.buildTestedLabelQrBitmap(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8, secondaryTemplate,primaryTemplate,mirrorImage,relativeDarkness);
                            } else {
                                commandString = ZplLabelBuilder.buildTestedLabelRotated(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8, secondaryTemplate,primaryTemplate,mirrorImage,relativeDarkness);
                            }
                            break;
                        case 1:
                            commandString = ZplLabelBuilder.buildTestedLabel(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8,  secondaryTemplate,primaryTemplate,mirrorImage,relativeDarkness);
                            break;
                    }
                } else {
                    // Selection 3, also the default when nothing is stored, picks the compact
                    // label. Any other value builds the full label with captions loaded from the
                    // same 'apat' prefs.
                    int selectedLabel=preferences.getInt("eu_long_label_selection", 3);
                    if(selectedLabel==3){
                        commandString = ZplLabelBuilder.buildCompactLabel(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8,relativeDarkness);
                    }
                    else {
                        LabelTableSettings lbtLabels=new LabelTableSettings(preferences,PatApplication.getContext());
                        commandString = ZplLabelBuilder.buildFullLabel(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8,  secondaryTemplate,primaryTemplate,mirrorImage,relativeDarkness,lbtLabels);
                    }
                }
        }
        return commandString;
    }

    /**
     * Uses the saved app region rather than the label's. A parse failure is logged, and the five
     * models then get null (nothing is printed). Models outside the five cases return qrCode
     * unchanged.
     */
    public static String buildInstrumentLabel(PrinterModel printerModel, String qrCode, Context context, SharedPreferences sp, boolean labelDoublePrint, boolean convertTestStatus) {
        String result = qrCode;
        ApplianceLabelData alv = null;
        // Parsing and conversion share one try, so a parse failure also skips the conversion and
        // leaves alv null.
        try{
            alv = parseQrData(qrCode);
            applyStatusConversion(qrCode, convertTestStatus, alv);
        } catch(Exception ex2){
            Log.e(logTag,ex2.getMessage());
        }
        switch (printerModel) {
            case ZEBRA_2824:
            case ZEBRA_P4T:
            case ZEBRA_RW_220:
            case GODEX_RT200:
            case PRINTEK_MTP400:
                if (alv == null) {
                    return null;
                }
                String xOffs = PreferenceManager.getDefaultSharedPreferences(context).getString("label_X_offset", "0");
                String yOffs = PreferenceManager.getDefaultSharedPreferences(context).getString("label_Y_offset", "0");
                String relativeDarkness = PreferenceManager.getDefaultSharedPreferences(context).getString("zebra_relative_darkness", "0");

                // Same blank-to-zero rule as buildLabel; a non-numeric value still throws
                // NumberFormatException.
                if (xOffs.length() == 0) {
                    xOffs = "0";
                }
                if (yOffs.length() == 0) {
                    yOffs = "0";
                }

                int horizontalOffset = Integer.parseInt(xOffs);
                int verticalOffset = Integer.parseInt(yOffs);

                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext());
                SharedPreferences preferences = context.getSharedPreferences("apat", Context.MODE_PRIVATE);

                // use data from region settings
                String savedRegion = defaultPrefs.getString("region", RegionHelper.defaultRegion);
                final RegionHelper.RegionCode regionCode = new RegionHelper.RegionCode(savedRegion);

                LabelTemplates lt = new LabelTemplates();
                lt.loadTemplates();
                String primaryTemplate=lt.getPrimaryTemplate();
                String secondaryTemplate=lt.getSecondaryTemplate();

                // Warns when the saved region is category 512 but the data is not b10
                // (formatVersion 1); the else branch warns for category 256 with b10 data. The
                // toast only informs, and printing continues. Toast.makeText throws on a thread
                // without a Looper, so this path needs such a thread.
                if (regionCode.category == 512 && alv.formatVersion != 1) {
                    Toast.makeText(context, "Instrument region and aPAT region are different. Check region settings", Toast.LENGTH_LONG).show();
                }

                if (regionCode.category == 512) {
                    // As in buildLabel, each of the five models overrides the saved orientation,
                    // so the stored value is never used.
                    int labelOrintationWhenOneByOne = sp.getInt("label_orintation", 0);
                    if (printerModel == PrinterModel.ZEBRA_2824 || printerModel==PrinterModel.ZEBRA_RW_220 || printerModel==PrinterModel.GODEX_RT200) {
                        labelOrintationWhenOneByOne = 1;
                    }
                    if (printerModel == PrinterModel.PRINTEK_MTP400 || printerModel == PrinterModel.ZEBRA_P4T) {
                        labelOrintationWhenOneByOne = 0;
                    }
                    switch (labelOrintationWhenOneByOne) {
                        case 0:
                            if (printerModel==PrinterModel.PRINTEK_MTP400) {
                                // Prints alv.qrPart rather than the raw qrCode, so any
                                // normalization from applyStatusConversion reaches the label.
                                // labelDoublePrint takes the place of the mirror preference that
                                // buildLabel reads.
                                result = ZplLabelBuilder.buildTestedLabelQrBitmap(alv, alv.qrPart, horizontalOffset * 8, verticalOffset * 8, secondaryTemplate,primaryTemplate,labelDoublePrint,relativeDarkness);
                            } else {
                                result = ZplLabelBuilder.buildTestedLabelRotated(alv, alv.qrPart, horizontalOffset * 8, verticalOffset * 8, secondaryTemplate,primaryTemplate,labelDoublePrint,relativeDarkness);
                            }
                            break;
                        case 1:
                            result = ZplLabelBuilder.buildTestedLabel(alv, alv.qrPart, horizontalOffset * 8, verticalOffset * 8, secondaryTemplate,primaryTemplate,labelDoublePrint,relativeDarkness);
                            break;
                    }
                } else {
                    // Categories other than 256 and 512 get no warning in either direction.
                    if (regionCode.category==256 && alv.formatVersion==1) {
                        Toast.makeText(context, "Instrument region and aPAT region are different. Check region settings", Toast.LENGTH_LONG).show();
                    }


                    // Selection 3, the default, gives the compact label; other values give the
                    // full label with captions from the 'apat' prefs.
                    int selectedLabel=preferences.getInt("eu_long_label_selection", 3);
                    if (selectedLabel==3) {
                        result = ZplLabelBuilder.buildCompactLabel(alv,alv.qrPart, horizontalOffset * 8, verticalOffset * 8,relativeDarkness);
                    }
                    else {
                        PatApplication.getContext().getString(R.string.label_retest_date_caption);
                        LabelTableSettings lbtLabels=new LabelTableSettings(preferences,PatApplication.getContext());
                        result = ZplLabelBuilder.buildFullLabel(alv,alv.qrPart, horizontalOffset * 8, verticalOffset * 8,  secondaryTemplate,primaryTemplate,labelDoublePrint,relativeDarkness,lbtLabels);
                    }
                }
        }
        return result;
    }

    /**
     * Runs the same parse and status conversion as buildInstrumentLabel but ignores region,
     * offsets and printer model. The parsed data, or null after a parse failure, goes straight to
     * AblePrinter.buildLabelBytes.
     */
    public static byte[] buildAbleInstrumentLabel(String qrCode, SharedPreferences sp, boolean translateStatus) {
        ApplianceLabelData alv = null;
        try{
            alv = parseQrData(qrCode);
            applyStatusConversion(qrCode, translateStatus, alv);
        } catch(Exception ex2){
            Log.e(logTag,ex2.getMessage());
        }
        return AblePrinter.buildLabelBytes(alv);
    }


    /**
     * Builds the untested label only when the label's own region category is 512; any other region
     * or model returns commandString unchanged. Three models share one builder, and the remaining
     * two each get their own. Unlike the tested-label builders, no templates, darkness or
     * mirroring are involved.
     */
    static public String buildNewToServiceLabel(TestRecordLabel label, String fullQrCode, String commandString, PrinterModel printerModel, Context context, SharedPreferences sp) {
        String xOffs = PreferenceManager.getDefaultSharedPreferences(context).getString("label_X_offset", "0");
        String yOffs = PreferenceManager.getDefaultSharedPreferences(context).getString("label_Y_offset", "0");

        if (xOffs.length() == 0) {
            xOffs = "0";
        }
        if (yOffs.length() == 0) {
            yOffs = "0";
        }

        // Blank offsets count as 0, and non-numeric ones throw NumberFormatException.
        int horizontalOffset = Integer.parseInt(xOffs);
        int verticalOffset = Integer.parseInt(yOffs);

        switch (printerModel) {
            case ZEBRA_2824:
            case ZEBRA_RW_220:
            case GODEX_RT200:
                RegionHelper.RegionCode regionCode = label.getRegionInfo();
                if (regionCode.category == 512) {
                    commandString = ZplLabelBuilder.buildNotTestedLabel(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8);
                }
                break;
            case ZEBRA_P4T:
            case PRINTEK_MTP400:
                // Reuses the regionCode declared in the first case group, since all cases of a
                // switch share one scope; this assignment initializes it on this path.
                regionCode = label.getRegionInfo();
                if (regionCode.category == 512) {
                    if (printerModel == PrinterModel.PRINTEK_MTP400) {
                        commandString = ZplLabelBuilder.buildNotTestedQrLabel(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8);
                    }
                    else {
                        commandString = ZplLabelBuilder.buildNotTestedLabelWide(label, fullQrCode, horizontalOffset * 8, verticalOffset * 8);
                    }
                }
                break;
        }
        return commandString;
    }

    /**
     * Mutable holder for one parsed record, exposed through LabelData. Every getter replaces a
     * null field with an empty string before returning it. The getter names do not match the
     * fields: getSerial returns userName, getOperator applianceId, getModel serialNumber,
     * getExpiryDate retestDate, and getCode autotestShortcode.
     */
    public static class ApplianceLabelData implements LabelData {

        /**
         * Has no initializer, so it starts null; only the b130 parser sets it.
         */
        public String serialNumber;
        public String notes="";
        @Override
        public String getExpiryDate() {
            if( retestDate==null){
                retestDate="";
            }
            return retestDate;
        }

        @Override
        public String getSerial() {
            if( userName==null){
                userName="";
            }
            return userName;
        }

        @Override
        public String getTestDate() {
            if( measurementDate==null){
                measurementDate="";
            }
            return measurementDate;
        }

        @Override
        public String getCode() {
            if( autotestShortcode==null){
                autotestShortcode="";
            }
            return autotestShortcode;
        }

        @Override
        public String getOperator() {
            if( applianceId==null){
                applianceId="";
            }
            return applianceId;
        }

        /**
         * Appends text rather than adding, so id '42' becomes '421'.
         */
        @Override
        public void incrementId() {
            applianceId = applianceId + "1";
        }

        @Override
        public String getModel() {
            if( serialNumber==null){
                serialNumber="";
            }
            return serialNumber;
        }

        @Override
        public String getStatusText() {
            if( status==null){
                status="";
            }

            return status;
        }


        /**
         * 1 for b10 data, 2 for b130, and 0 if no parser filled the object.
         */
        public int formatVersion;
        public String autotestShortcode = "";
        public String applianceId = "";
        public String measurementDate = "";
        public String retestDate = "";
        public String userName = "";
        public String status = "";

        /**
         * The QR record printed on the label; applyStatusConversion may replace it with the
         * normalized form.
         */
        public String qrPart = "";

        /**
         * Leaves out serialNumber, notes and formatVersion.
         */
        @Override
        public String toString() {
            return "ApplianceLabelData{" +
                    "autotestShortcode='" + autotestShortcode + '\'' +
                    ", applianceID='" + applianceId + '\'' +
                    ", measurementDate='" + measurementDate + '\'' +
                    ", retestDate='" + retestDate + '\'' +
                    ", userName='" + userName + '\'' +
                    ", status='" + status + '\'' +
                    ", qrPart='" + qrPart + '\'' +
                    '}';
        }

        /**
         * These static setters take the target object explicitly and return the value just stored.
         */
        public static String setApplianceId(ApplianceLabelData applianceLabelData, String applianceIdPart) {
            applianceLabelData.applianceId=applianceIdPart;
            return applianceLabelData.applianceId;
        }

        public static String setAutotestShortcode(ApplianceLabelData applianceLabelData, String s) {
            applianceLabelData.autotestShortcode=s;
            return applianceLabelData.autotestShortcode;
        }

        public static String setMeasurementDate(ApplianceLabelData applianceLabelData, String measurementDate) {
            applianceLabelData.measurementDate=measurementDate;
            return applianceLabelData.measurementDate;
        }

        public static String setRetestDate(ApplianceLabelData applianceLabelData, String retestDate) {
            applianceLabelData.retestDate=retestDate;
            return applianceLabelData.retestDate;
        }

        public static String setUserName(ApplianceLabelData applianceLabelData, String userName) {
            applianceLabelData.userName=userName;
            return applianceLabelData.userName;
        }

        /**
         * Returns the field as is, without the null-to-empty step that getStatusText applies.
         */
        public static String readStatus(ApplianceLabelData alv) {
            return alv.status;
        }

        public static String setStatus(ApplianceLabelData applianceLabelData, String status) {
            applianceLabelData.status=status;
            return applianceLabelData.status;
        }

        public static String setSerialNumber(ApplianceLabelData applianceLabelData, String serialNumber) {
            applianceLabelData.serialNumber=serialNumber;
            return applianceLabelData.serialNumber;
        }
    }
}
