/*
 * Reads instrument data into ScheduleRecord objects and writes structure objects back out as text.
 * formatVersion picks the reader: "85" and "86" parse semicolon-separated lines keyed by their
 * first letter, each optionally ending in ';!' plus a hash that must match, while "22" parses a
 * binary SRE frame of NUL-separated header fields followed by F and R function and result blocks.
 * Both readers look each function up by id in the schema list, take a copy, and fill its function
 * objects' links from the parsed values, with RCD, angle and test-code-digit cases handled by
 * helper methods. The export side builds SOA/EOA blocks whose lines carry the same ';!' hash
 * suffix, or, for sigma objects, a hex-encoded SRE frame with a length header and checksum. The
 * test code table is cached in static fields on first use and shared by every instance.
 */
package parser;

import android.util.Log;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.measurement.FunctionObject;
import app.measurement.MeasurementItem;
import app.measurement.ResultDefinition;
import app.measurement.ResultDescriptor;
import app.measurement.ResultEntry;
import app.measurement.ResultKind;
import app.measurement.ScheduleRecord;
import app.measurement.UnitInfo;
import app.measurement.ValueProvider;

import codec.ValueCodec;

import database.TestCodesDatabase;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.util2.IdGenerator;

import checksum.HashUtil;

import sigma.SigmaCodec;
import sigma.SigmaDetail;
import sigma.SigmaFunction;
import sigma.TestRecord;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.InstrumentStructure.StructureInstrument;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.MeasurementStructure.StructureMeasurementObject;

/**
 * Parser for old Pascal format
 * Transforms old string format into new entities format and backwards
 *<p>Old Pascal units import and export format is translated for backward compatibility</p>
 */
public class TestResultTranslator implements RecordParser {

    public static final String LOG_TAG = "APAT> " + TestResultTranslator.class
            .getSimpleName();


    /**
     * Cp1252 is the charset handed to SigmaFunction when decoding function fields of SRE frames.
     * ISO-8859-1 is used wherever chars must map one-to-one to bytes: the SRE header, the two-byte
     * checksum, and the position and key bytes of result entries.
     */
    public static final Charset CP1252 = Charset.forName("Cp1252");
    public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    /**
     * Static cache of the test code table pair for welding and standard targets.
     * applyTestCodeMultiplier fills both fields from the first provider on first use; after that
     * every instance reads the same lists and later providers are not consulted. Only the Y list
     * of each tuple is read in this class.
     */
    public static Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>> weldingTuple = null;
    public static Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>> standardTuple = null;

    /**
     * When true, messages about surplus results and the hex of generated sigma frames are logged.
     */
    public boolean debugLogging = false;
    /**
     * Selects the format. "85" and "86" go to the line-based reader and "22" to the SRE frame
     * reader; for any other value parseRecords returns null and parseInstrument adds nothing.
     */
    public String formatVersion;


    public TestResultTranslator(String formatVersion) {
        this.formatVersion = formatVersion;
    }


    /**
     * Looks up the text for one test code digit. digit has the form 'd<n>_<column>' with n counted
     * from 1: for 'd30_0', digitStr is '30', digitIndex 29, column 0, and digitValue is the
     * character at index 29 of testCodeValue. A row must match the function id, the digit index
     * string, that character and the column, and the first such row wins. When no row matches, an
     * empty string is returned after logging.
     */
    public static String applyTestCodeMultiplier(List<ValueProvider<List<Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>>>>> testCodeProviders, String digit, int functionId, String testCodeValue, SigmaCodec.TestTarget targetType) {

        String[] parts = digit.split("_");
        String digitStr = parts[0].replace("d", "");
        int digitNumber = Integer.parseInt(parts[0].replace("d", ""));
        int digitIndex = digitNumber - 1; //in string indexing starts from zero.
        int digitColumn = Integer.parseInt(parts[1]);

        // Same as charAt(digitIndex). It throws when the test code is shorter than digitNumber
        // characters; callers catch this per function.
        char digitValue = testCodeValue.substring(digitIndex, digitNumber).charAt(0);

        // The cache is filled when either field is null. Both come from provider 0, whose list
        // must hold the welding tuple at index 0 and the standard tuple at index 1.
        if (weldingTuple == null || standardTuple == null) {
            // welding and standard test codes
            List<Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>>> tuples = testCodeProviders.get(0).get();
            weldingTuple = tuples.get(0);
            standardTuple = tuples.get(1);
        }

        List<TestCodesDatabase.TestCodeTableRow> multiplierFunctionsList = (targetType == SigmaCodec.TestTarget.TESTON_A1422_WELDING ? weldingTuple.getY() : standardTuple.getY());


        for (TestCodesDatabase.TestCodeTableRow item : multiplierFunctionsList) {

            if (item.getFunctionId() == functionId && item.getDigitIndex().equals(digitStr) && item.getDigit().equals(digitValue + "") && item.getDigitIndexColumn() == digitColumn) {
                // The multiplier comes from a second test code character, read in only two cases:
                // function 2 with a 'd2_*' digit reads index 2, and function 11 with a 'd21_*'
                // digit reads index 21. In every other case parameterValue stays '0', m stays 1,
                // and the row's text is returned unchanged.
                int m = 1;
                char parameterValue = '0';

                if (functionId == 2 && digitIndex == 1) {
                    parameterValue = testCodeValue.charAt(2);
                }
                if (functionId == 11 && digitIndex == 20) {
                    parameterValue = testCodeValue.charAt(21);
                }

                // Characters '2', 'B' and 'F' scale by 10; '3', 'C' and 'G' by 100; '4', 'D' and
                // 'H' by 1000. Any other character leaves m at 1.
                switch (parameterValue) {
                    case '2':
                    case 'B':
                    case 'F':
                        m = 10;
                        break;
                    case '3':
                    case 'C':
                    case 'G':
                        m = 100;
                        break;
                    case '4':
                    case 'D':
                    case 'H':
                        m = 1000;
                        break;
                }
                if (m>1) { //value needs to be formatted


                    float value = 0;
                    try {
                        // The 'Ohm' suffix is stripped before parsing and put back after scaling.
                        // Example: a row value '1.5Ohm' with m = 1000 parses to 1.5, becomes 1500
                        // and returns '1500Ohm'. If the remaining text is not a number, the
                        // unscaled row text is returned.
                        value = Float.parseFloat(item.getParameterValue().replace("Ohm", ""));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "Error setting multiplier value= " + value + " item.getParameterValue()");
                        return item.getParameterValue();
                    }
                    // '#.###' keeps at most three decimals and drops trailing zeros. The default
                    // locale may format the decimal separator as a comma, which the return line
                    // turns into a point.
                    DecimalFormat f = new DecimalFormat("#.###");
                    value = value * m;
                    String str = f.format(value);

                    return str.replace(",", ".") + "Ohm";
                } else {
                    return item.getParameterValue();
                }
            }

        }



        Log.e(LOG_TAG, String.format("Error finding testcode value Fid= %s digit=%s  digitChar=%s testCode=%s", functionId, digit, digitValue, testCodeValue));

        return "";
    }


    /**
     * Two-byte frame checksum: 65535 minus the sum of all bytes read as unsigned. Example: bytes
     * summing to 300 give 65235, so high = 254 and low = 211. The result is a two-char ISO-8859-1
     * string, so each char becomes exactly one byte when the frame is encoded again.
     */
    public static String computeChecksum(byte[] data) {
        int total = 65535;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            total -= b;
        }
        byte high = 0;
        byte low = 0;

        if (total >= 256) {
            high = (byte) (total / 256);
            low = (byte) (total % 256);
        } else {
            high = 0;
            low = (byte) (total);

        }
        byte[] checksum = new byte[2];
        checksum[0] = high;
        checksum[1] = low;

        return new String(checksum, ISO_8859_1);

    }


    /**
     * Creates full SRE response
     *
     * @param oldRawString
     * @return
     */
    public static String addSreHeader(String oldRawString) {

        // The length counts the ISO-8859-1 bytes of the payload, which buildSigmaExport passes
        // with its checksum already appended. It is split high byte first: a 300-byte payload
        // gives high 1 and low 44, so the frame starts with 'S', 'R', 'E', 1, 44.
        int length = oldRawString.getBytes(ISO_8859_1).length;

        byte high = 0;
        byte low = 0;

        if (length >= 256) {
            high = (byte) (length / 256);
            low = (byte) (length % 256);
        } else {
            high = 0;
            low = (byte) (length);

        }

        byte[] header = new byte[5];
        header[0] = 'S';
        header[1] = 'R';
        header[2] = 'E';
        header[3] = high;
        header[4] = low;

        return new String(header, ISO_8859_1) + oldRawString;

    }


    /**
     * Extracts trailing letters from the end of the string
     *
     * @param str
     * @return
     */
    public static String trailingLetters(String str) {
        // Scans from the end and prepends each letter until a non-letter appears: '12.5 mA' gives
        // 'mA', '230V' gives 'V', and '12' gives an empty string. When every character is a
        // letter, the loop runs out and null is returned instead.
        String letters = "";

        if (str == null || str.length() == 0) {
            return "";
        }

        for (int i = str.length() - 1; i >= 0; i--) {
            char ch = str.charAt(i);

            if (!Character.isLetter(ch)) return letters;

            letters = ch + letters;
        }


        return null;

    }

    /**
     * Parses value/unit string.
     * Extracts value part and then takes remaining part as unit
     *
     * @param strValue value/unit string
     * @return value/unit tuple
     */
    public static UnitInfo splitValueUnit(String strValue) {

        // The unit is the trailing run of letters, and the value is the trimmed text before it.
        // Example: ' 0.35 MOhm ' gives value '0.35' and unit 'MOhm'. When trailingLetters returns
        // null (all letters) or an empty string, the whole trimmed text becomes the value and the
        // unit keeps that null or empty string.
        String unit = trailingLetters(strValue.trim());

        String value;

        if (unit != null && unit.length() > 0) {
            value = strValue.trim().substring(0, strValue.trim().length() - unit.length()).trim();

        } else {
            value = strValue.trim();
        }

        return new UnitInfo(value, unit);
    }


    /**
     * Parses value/unit string
     *
     * @param value
     * @return value/unit tuple
     */
    public static UnitInfo parseValueUnit(String value) {


        // Delegates without change, so both methods return the same split.
        return splitValueUnit(value);

    }


    public final String replaceFieldsWithChecksum(String line, String separator, Map<Integer, String> replacementFields) {

        // separator is a regular expression for String.split, and split drops trailing empty
        // fields. Every key in replacementFields must be a valid index into the split fields, or
        // an ArrayIndexOutOfBoundsException is thrown.
        String[] fields = line.split(separator);

        for (Map.Entry<Integer, String> entry : replacementFields.entrySet()) {
            fields[entry.getKey()] = entry.getValue();
        }


        // For a line of exactly ten fields, the ninth field (index 8) is left out of the rebuilt
        // line. Every kept field is followed by the separator, so the rebuilt text ends with one.
        boolean is10FieldLine = fields.length == 10;

        int i = 0;
        StringBuilder lineBuilder = new StringBuilder();
        for (String f: fields){
            i++;

            if (is10FieldLine && i == 9) {
                //do not add this field
            }else {
                lineBuilder.append(f).append(separator);
            }
        }

        String data = lineBuilder.toString();

        // The line must contain ';!', or the assignment to index 1 throws. The text before the
        // marker is hashed again, uppercased and put after the marker, so the returned line
        // carries a hash of the edited fields.
        String[] dataWithoutCrc = data.split(";!");
        dataWithoutCrc[1] = HashUtil.hash(dataWithoutCrc[0]).toUpperCase();


        return dataWithoutCrc[0] + ";!"+ dataWithoutCrc[1];


    }





    /**
     * Writes the text into the first link both as the string value and as a value/unit pair. A
     * failure to split it is only logged, and the string value stays set. The function object must
     * have at least one link.
     */
    public final void setPrefixUnit(FunctionObject fobj, String preMemo) {
        ((ResultEntry) fobj.getLinks().get(0)).setStringValue(preMemo);
        try {
            ((ResultEntry) fobj.getLinks().get(0)).setUnitValue(parseValueUnit(preMemo));
        } catch (Exception e) {
            Log.e(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", preMemo));
        }
    }


    /**
     * Parses old Pascal units' line by line records into schedule records
     *
     * @param functionDefinitions
     * @param oldRawString
     * @param instrument
     * @param scheduleRecords
     * @param parseIssues
     * @return
     */
    public final ParseResult parseLegacyRecords(
            List<MeasurementItem> functionDefinitions,
            String oldRawString,
            StructureInstrument instrument,
            List<ScheduleRecord> scheduleRecords,
            List<ParseIssue> parseIssues
    ) {


        // The length check runs on the raw text before stripping. Stripping removes one leading
        // '\r' or '\n' and then one leading '\r\n' or '\n\r', so up to three leading line-break
        // characters can go.
        if (oldRawString.length() < 3) {
            return ParseResult.ToShortLine;
        }
        if (oldRawString.startsWith("\r")) {
            oldRawString = oldRawString.substring(1, oldRawString.length());
        } else if (oldRawString.startsWith("\n")) {
            oldRawString = oldRawString.substring(1, oldRawString.length());
        }
        if (oldRawString.startsWith("\r\n")) {
            oldRawString = oldRawString.substring(2, oldRawString.length());
        } else if (oldRawString.startsWith("\n\r")) {
            oldRawString = oldRawString.substring(2, oldRawString.length());
        }

        if (oldRawString == null || oldRawString.isEmpty()) {
            return ParseResult.EmptyLine;
        }

        try {

            if (functionDefinitions == null || functionDefinitions.size() == 0 ) {
                return ParseResult.EmptySchemaFile;
            }

            ScheduleRecord record;

            // All lines of one call go into a single ScheduleRecord, which is added to
            // scheduleRecords only after every line is handled. An exception not caught per line
            // ends the call with ParsingUnknownException and adds nothing.
            record = new ScheduleRecord();
            // Splits on CRLF, LF or CR. An empty line between others leaves strings[0] empty, so
            // the charAt(0) below throws and ends the whole parse.
            String[] lines = oldRawString.split("\r?\n|\r");
            for (String line : lines) {

                if (line.startsWith("\r")) {
                    line = line.substring(1, line.length());
                } else if (line.startsWith("\n")) {
                    line = line.substring(1, line.length());
                }
                if (line.startsWith("\r\n")) {
                    line = line.substring(2, line.length());
                } else if (line.startsWith("\n\r")) {
                    line = line.substring(2, line.length());
                }

                String[] strings = line.split(";");

                // A line containing ';!' carries a hash of everything before the marker. A
                // case-insensitive mismatch stops the whole parse with ParsingCrcError and drops
                // the record. Lines without the marker are accepted unchecked.
                if (line.contains(";!")) {

                    String[] dataWithoutCrc = line.split(";!");
                    String firstPartHash = HashUtil.hash(dataWithoutCrc[0]);
                    String stringCrc = dataWithoutCrc[1];

                    if (stringCrc.compareToIgnoreCase(firstPartHash) != 0) {
                        return ParseResult.ParsingCrcError;
                    }
                }


                // The first character of the first field picks the record kind; lines starting
                // with any other character are ignored.
                char recType = strings[0].charAt(0);


                switch (recType) {
                    case 'A': { //A;00000000030314100303002;J00B90;0;1;05B90;;;0-10A1;

                        // The A line opens the record. Its payload becomes a new ResultDescriptor
                        // with a random 24-character key and fields 2 to 8 copied in order, and
                        // the whole line is kept as note. S and U lines cast this payload, so they
                        // need an A line before them; otherwise the cast fails and the parse ends
                        // with ParsingUnknownException.
                        record.payload = new ResultDescriptor();
                        ((ResultDescriptor) record.payload).setKey(IdGenerator.randomId(24));
                        ((ResultDescriptor) record.payload).setLabel(strings[2]);
                        ((ResultDescriptor) record.payload).setType(strings[3]);
                        ((ResultDescriptor) record.payload).setTag(strings[4]);
                        ((ResultDescriptor) record.payload).setDescription(strings[5]);
                        ((ResultDescriptor) record.payload).setTitle(strings[6]);
                        ((ResultDescriptor) record.payload).setSummary(strings[7]);
                        ((ResultDescriptor) record.payload).setHint(strings[8]);

                        // The instrument's user, when present, is the initial value, and a later U
                        // line overwrites it.
                        if (instrument != null && instrument.getUser() != null) {
                            ((ResultDescriptor) record.payload).setValue(instrument.getUser());
                        }

                        ((ResultDescriptor) record.payload).note = line;
                        break;
                    }
                    case 'S': {
                        // Only lines whose first field is not exactly 'SER' set extra from field
                        // 1. appendUnitAndSerial writes 'S;<serial>', which takes this branch.
                        String serialNumber = strings[0];
                        if (!serialNumber.equals("SER")) {
                            ((ResultDescriptor) record.payload).setExtra(strings[1]);
                        }

                        break;
                    }
                    case 'U': {
                        ((ResultDescriptor) record.payload).setValue(strings[1]);
                        break;
                    }
                    case 'D': {

                        try {
                            // Field order is D;day;month;year;hour;minute, as written by
                            // appendDateLines, and seconds are ignored. Any missing or bad field
                            // falls back to the fixed timestamp.
                            record.startTime = new DateTime(

                                    Integer.parseInt(strings[3]),
                                    Integer.parseInt(strings[2]),
                                    Integer.parseInt(strings[1]),
                                    Integer.parseInt(strings[4]),
                                    Integer.parseInt(strings[5]),
                                    0



                            );
                        } catch (Exception warning) {
                            warning.printStackTrace();
                            record.startTime = new DateTime(2000, 1, 1, 12, 0);
                        }

                        break;
                    }
                    case 'R': {


                        // A line containing '---' gets the fixed fallback date. Otherwise the
                        // fields are R;day;month;year at midnight. A bad number here is not caught
                        // locally, so it ends the parse with ParsingUnknownException.
                        if (line.contains("---")) {
                            record.endTime = new DateTime(2000, 1, 1, 12, 0);
                        } else {
                            record.endTime = new DateTime(

                                    Integer.parseInt(strings[3]),
                                    Integer.parseInt(strings[2]),
                                    Integer.parseInt(strings[1]),
                                    0,
                                    0


                            );
                        }


                        break;
                    }
                    case 'F': {
                        try {

                            // Fields 1 and 2 are the function id and sub id, and findBaseFunction
                            // returns a copy of the schema item. A function missing from the
                            // schema is logged and its line skipped, with no ParseIssue added.
                            int Fif = Integer.parseInt(strings[1]);
                            int SubFif = Integer.parseInt(strings[2]);

                            MeasurementItem baseItem = findBaseFunction(functionDefinitions, Fif, SubFif);

                            if (baseItem == null) {
                                String errorMessage = String.format("Base function (FIf=%s, SubFid=%s) not found in schema!", Fif, SubFif);
                                Log.e(LOG_TAG, errorMessage);
                                continue;
                            }

                            if (instrument != null && instrument.getGuId() != null) {
                                baseItem.setLabel(instrument.getGuId());
                            }


                            // A function object's paramIndex is offset by two: paramIndex n reads
                            // field n + 2, so paramIndex 1 reads field 3 of the F line.
                            if (baseItem.getFunctionObject() != null && baseItem.getFunctionObject().getLinks().size() == 1) {
                                int parameterIndex = Integer.parseInt(baseItem.getFunctionObject().paramIndex);
                                ((ResultEntry) baseItem.getFunctionObject().getLinks().get(0)).setStringValue(strings[2 + parameterIndex]); //For Base functions use first
                            }

                            // A single-link object gets one field, first checked against the link
                            // index handled by applyLookupValue. A multi-link object splits a
                            // comma list across its links, with function 4 routed to the
                            // angle/ratio mapping. Objects are handled in list order, which
                            // applyAngleValues depends on.
                            for (FunctionObject fobj : baseItem.functionObjects) {

                                if (fobj.getLinks().size() == 0) continue;

                                if (fobj.getLinks().size() == 1) {

                                    //timestamp, user
                                    int parameterIndex = Integer.parseInt(fobj.paramIndex);

                                    if (applyLookupValue(strings[2 + parameterIndex], fobj)) continue;

                                    ((ResultEntry) fobj.getLinks().get(0)).setStringValue(strings[2 + parameterIndex]);
                                    try {
                                        ((ResultEntry) fobj.getLinks().get(0)).setUnitValue(splitValueUnit(strings[2 + parameterIndex]));
                                    } catch (Exception unitException) {
                                        Log.d(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", strings[2 + parameterIndex]));
                                    }
                                } else if (fobj.links.size() > 1) {
                                    boolean multiParamSuccess = false;
                                    if (Fif == 4) {
                                        multiParamSuccess = applyAngleValues(strings, fobj, baseItem.functionObjects);
                                    } else {
                                        multiParamSuccess = applyCommaValues(strings, fobj);
                                    }

                                    // A true result means the field held more comma values than
                                    // there are links. The whole parse then stops with
                                    // ParametersCountMismatch and the record is not added.
                                    if (multiParamSuccess) {
                                        return ParseResult.ParametersCountMismatch;
                                    }
                                }


                            }


                            // The source line is kept as the item name. An exception anywhere in
                            // this F line becomes a ParseIssue tagged with field 0, and parsing
                            // moves on to the next line.
                            baseItem.name = line;
                            record.items.add(baseItem);
                        } catch (Exception e) {
                            parseIssues.add(new ParseIssue(strings[0], e.getMessage(), ParseResult.ParsingUnknownException));
                        }
                        break;
                    }

                }


            }
            scheduleRecords.add(record);


        } catch (Exception e) {
            Log.e(LOG_TAG, String.format("Parrsing error: %s", oldRawString));
            return ParseResult.ParsingUnknownException;
        }


        return ParseResult.NoError;
    }


    public final ParseResult parseSreResponse( List<MeasurementItem> functionDefinitions, String response, StructureInstrument instrument, List<ScheduleRecord> scheduleRecords, List<ParseIssue> parseIssues, List<ValueProvider<List<Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>>>>> testCodeProviders) {
        ScheduleRecord record;
        // The test date text is 'hours:minutes day.month.year', with any single character allowed
        // between the date parts. The retest date is 'day/month/year'.
        final Pattern sreDateTimePattern = Pattern.compile("(\\d+):(\\d+)\\s(\\d+).(\\d+).(\\d+)");
        final Pattern sreValidFromPattern = Pattern.compile("(\\d+)/(\\d+)/(\\d+)");

        if (response.length() < 3) {
            return ParseResult.ToShortLine;
        }

        if (response.isEmpty()) {
            return ParseResult.EmptyLine;
        }

        if (functionDefinitions == null || functionDefinitions.size() == 0 ) {
            return ParseResult.EmptySchemaFile;
        }

        try {

            // The frame header is 'SRE' followed by five single characters; DOTALL lets any of
            // them be a line-break byte. Only the first match is used, and a response with no
            // 'SRE' returns NoError with nothing added.
            Pattern p = Pattern.compile("SRE(.)(.)(.)(.)(.)", Pattern.MULTILINE | Pattern.DOTALL);
            Matcher m = p.matcher(response);
            String testLocation;
            SigmaCodec.TestTarget target;

            if (m == null) {
                Log.e(LOG_TAG, String.format("Parrsing error: %s", response));
                return ParseResult.ParsingUnknownException;
            }

            if (!m.find()) {
                return ParseResult.NoError;
            }

            String resultType = m.group(1);
            String reserved = m.group(2);

            // SigmaCodec decodes the third header character into the test result and the fifth
            // into the target. The target later chooses the welding test code table and the sub
            // id.
            SigmaCodec.TestResult testResult = SigmaCodec.parseTestResult(m.group(3));
            // The location is the decimal value of the first byte of that character in the
            // platform default charset. Java bytes are signed, so values above 127 come out
            // negative.
            testLocation = String.valueOf(m.group(4).getBytes()[0]);
            target = SigmaCodec.parseTarget(m.group(5));

            // Splitting around the header must give exactly two parts, the text before it and the
            // text after it. A response that starts with the header and has data gives an empty
            // first part and the data. A second 'SRE' in the data, or no data at all, gives a
            // different count; that is reported as a ParseIssue while the call still returns
            // NoError.
            String[] allParts = p.split(response);
            if (allParts.length != 2) {
                Log.e(LOG_TAG, String.format("Error splitting response hex:%s", util.HexUtil.toHex(response)));
                parseIssues.add(new ParseIssue(response, "Error parsing response", ParseResult.ParsingError));
                return ParseResult.NoError;
            }

            // The data after the header is NUL-separated. The first 18 parts are fixed header
            // fields, several of them decoded by SigmaCodec.decodeUmlauts. Fewer than 18 parts
            // throws, and the call returns ParsingUnknownException.
            String[] dataParts = allParts[1].split("\0");
            String functionsSegment;

            //header data start
            String description = SigmaCodec.decodeUmlauts(dataParts[0]);
            String limit = SigmaCodec.decodeUmlauts(dataParts[1]);
            String raw = SigmaCodec.decodeUmlauts(dataParts[2]);
            String lowLimit = SigmaCodec.decodeUmlauts(dataParts[3]);
            String notUsed = SigmaCodec.decodeUmlauts(dataParts[4]);

            String testDate = dataParts[5]; //LAST TEST DATE
            String testCode = dataParts[6];

            String reTestDate = dataParts[7]; //NEXT TEST DATE
            String modified = dataParts[8];

            String tag = SigmaCodec.decodeUmlauts(dataParts[9]);
            String comment = SigmaCodec.decodeUmlauts(dataParts[10]);

            String serialNumber = dataParts[11];
            String modelModule = dataParts[12];
            String owner = dataParts[13];
            String setName = dataParts[14];
            String equipmentName = dataParts[15];
            String locationText = dataParts[16];
            String inventoryNumber = dataParts[17];


            // The payload is a TestRecord holding all header fields under the setters shown. An
            // empty inventory number is stored as '0', and the full response is kept as memo.
            record = new ScheduleRecord();
            record.payload = new TestRecord();
            ((TestRecord) record.payload).setLabel(IdGenerator.randomId(24));
            ((TestRecord) record.payload).setLocation(testLocation);
            ((TestRecord) record.payload).setResult(testResult);
            ((TestRecord) record.payload).setTarget(target);
            ((TestRecord) record.payload).setDescription(description);
            ((TestRecord) record.payload).setLimit(limit);
            ((TestRecord) record.payload).setRawValue(raw);
            ((TestRecord) record.payload).setLowerLimit(lowLimit);
            ((TestRecord) record.payload).setKind(notUsed);
            ((TestRecord) record.payload).setExtra(testDate);
            ((TestRecord) record.payload).setModel(testCode);
            ((TestRecord) record.payload).setVersion(reTestDate);
            ((TestRecord) record.payload).setTimestamp(modified); //mod.date
            ((TestRecord) record.payload).setTag(tag);
            ((TestRecord) record.payload).setComment(comment);
            ((TestRecord) record.payload).setSerial(serialNumber);
            ((TestRecord) record.payload).setAlias(modelModule);
            ((TestRecord) record.payload).setOwner(owner);
            ((TestRecord) record.payload).setSource(setName);
            ((TestRecord) record.payload).setCategory(equipmentName);
            ((TestRecord) record.payload).setNote(locationText);

            if (inventoryNumber.length() == 0) {
                inventoryNumber = "0";
            }

            ((TestRecord) record.payload).setUid(inventoryNumber);

            //header data end

            ((TestRecord) record.payload).memo = response;

            // A test date that does not match its pattern is logged and falls back to the fixed
            // timestamp. The same holds for the retest date, which otherwise becomes endTime at
            // midnight.
            Matcher dt = sreDateTimePattern.matcher(testDate.trim());
            if (dt.matches()) {
                int hours = Integer.parseInt(dt.group(1));
                int minutes = Integer.parseInt(dt.group(2));
                int d = Integer.parseInt(dt.group(3));
                int month = Integer.parseInt(dt.group(4));
                int year = Integer.parseInt(dt.group(5));


                record.startTime = new DateTime(
                        year,
                        month,
                        d,
                        hours,
                        minutes
                );
            } else {
                Log.e(LOG_TAG, "sigma test date not recognized> " + testDate);
                record.startTime = new DateTime(2000, 1, 1, 12, 0);

            }
            Matcher dt2 = sreValidFromPattern.matcher(reTestDate.trim());
            if (dt2.matches()) {
                int d = Integer.parseInt(dt2.group(1));
                int month = Integer.parseInt(dt2.group(2));
                int year = Integer.parseInt(dt2.group(3));
                record.endTime = new DateTime(
                        year,
                        month,
                        d,
                        0,
                        0);
            } else {
                Log.e(LOG_TAG, "sigma retest date not recognized> " + reTestDate);
                record.endTime = new DateTime(2000, 1, 1, 12, 0);
            }


            StringBuilder sb = new StringBuilder();
            // Parts from index 18 on are the function blocks. Each is joined back with a trailing
            // NUL, because the result patterns need a NUL to end every name.
            for (int i = 18; i < dataParts.length; i++) { //header has 18 parameters
                sb.append(dataParts[i] + "\0"); //add back in padding

            }
            functionsSegment = sb.toString();

            // Each function block is 'F', two single characters passed to SigmaFunction, then an
            // optional run of result text up to the next 'F'. A result is 'R', a position byte, a
            // key byte, a name up to a NUL, that NUL, and one result code character. The full form
            // adds 'L' and unit text up to the next NUL.
            Pattern functionPattern = Pattern.compile("F(.)(.)((R[^F]+)?)", Pattern.MULTILINE | Pattern.DOTALL);

            Pattern resultPattern = Pattern.compile("R(.)(.)([^\0]*).(.)", Pattern.MULTILINE | Pattern.DOTALL);
            Pattern resultPatternFull = Pattern.compile("R(.)(.)([^\0]*).(.)L([^\0]*)", Pattern.MULTILINE | Pattern.DOTALL);



            Matcher functionMatcher = functionPattern.matcher(functionsSegment);

            while (functionMatcher.find()) {
                String fun = functionMatcher.group(0);

                SigmaFunction function = new SigmaFunction(functionMatcher.group(1), functionMatcher.group(2), CP1252);


                String resultsSegment = functionMatcher.group(3);

                if (resultsSegment == null) {
                    continue;
                }

                Matcher resultMatcher = resultPattern.matcher(resultsSegment);
                Matcher resultMatcherWithLimit = resultPatternFull.matcher(resultsSegment);


                ArrayList<SigmaDetail> result = new ArrayList<SigmaDetail>();

                boolean limitPresent = false;

                // If any result in the block matches the long form, only long-form results are
                // collected and limitPresent is set. Otherwise the short form is used and each
                // detail gets hint '1'. The two forms are never mixed within one function.
                while (resultMatcherWithLimit.find()) {
                    SigmaDetail detail = new SigmaDetail(testCodeProviders);

                    detail.setPrefix(resultMatcherWithLimit.group(0));
                    // Under ISO-8859-1 one char is one byte, so these take the raw position and
                    // key bytes.
                    detail.setPosition(resultMatcherWithLimit.group(1).getBytes(ISO_8859_1)[0]);
                    detail.setKey(resultMatcherWithLimit.group(2).getBytes(ISO_8859_1)[0]);
                    detail.setName(resultMatcherWithLimit.group(3));

                    detail.setResultCodeText(resultMatcherWithLimit.group(4));
                    detail.setUnitName(resultMatcherWithLimit.group(5));
                    detail.setHint(null);
                    result.add(detail);
                    limitPresent = true;
                }


                if (!limitPresent) { //use normal pattern
                    while (resultMatcher.find()) {
                        SigmaDetail detail = new SigmaDetail(testCodeProviders);


                        detail.setPrefix(resultMatcher.group(0));
                        detail.setPosition(resultMatcher.group(1).getBytes(ISO_8859_1)[0]);
                        detail.setKey(resultMatcher.group(2).getBytes(ISO_8859_1)[0]);
                        detail.setName(resultMatcher.group(3));
                        detail.setResultCodeText(resultMatcher.group(4));
                        detail.setHint("1");
                        result.add(detail);
                    }
                }

                function.setResultList(result);


                try {

                    int funcId = function.getFunctionCodeByte();

                    int subFunc = 0;

                    // Welding targets map function 1 to sub id 1; every other case uses sub id 0.
                    if (target == SigmaCodec.TestTarget.TESTON_A1422_WELDING && funcId == 1) {
                        subFunc = 1;
                    }


                    MeasurementItem baseItem = findBaseFunction(functionDefinitions, funcId, subFunc);

                    // Unlike the line format, an unknown function ends the whole parse with
                    // ParsingError. Functions already collected are not added, because the record
                    // is never stored.
                    if (baseItem == null) {
                        String errorMessage = String.format("Base function (FIf=%s, SubFid=%s) not found in schema!", funcId, subFunc);
                        Log.e(LOG_TAG, errorMessage);
                        parseIssues.add(new ParseIssue(response, errorMessage, ParseResult.ParsingError));
                        return ParseResult.ParsingError;
                    }

                    if (instrument != null && instrument.getGuId() != null) {
                        baseItem.setLabel(instrument.getGuId());
                    }


                    // A base function object with exactly one link gets the overall status. It is
                    // merged from the result codes when there are results, and taken from the
                    // function's own status otherwise.
                    if (baseItem.getFunctionObject() != null && baseItem.getFunctionObject().getLinks().size() == 1) {


                        SigmaCodec.ResultCode statusCode = SigmaCodec.ResultCode.NOTHING;


                        if (result.size() >= 1) {
                            statusCode = mergeResults(result, statusCode);
                            ((ResultEntry) baseItem.getFunctionObject().getLinks().get(0)).setStringValue(String.valueOf(statusCode.getCode()));
                        } else {
                            ((ResultEntry) baseItem.getFunctionObject().getLinks().get(0)).setStringValue(String.valueOf(function.getStatus()));
                        }

                    }

                    int oldResultIndex;
                    int expectedCount = 0;


                    // expectedCount counts the Result and MainResult objects except paramIndex
                    // '2', which later receives the base status instead of a result.
                    for (FunctionObject fobj : baseItem.functionObjects) {
                        if (fobj.getParamType() == ResultKind.Result || fobj.getParamType() == ResultKind.MainResult) {

                            if (!fobj.getParamIndex().equals("2")) {
                                expectedCount++;
                            }

                        }
                    }


                    // Function 107 carries result pairs. For each pair past the first, copies of
                    // the first two function objects are inserted with paramIndex raised by 2,
                    // then 4, and so on. Example: 6 results run the loop for i = 0 and 2,
                    // inserting at positions 2, 3 and then 4, 5, and expectedCount becomes 6. The
                    // first two objects must have numeric paramIndex values.
                    if (funcId == 107) {

                        int size = function.getResultList().size();

                        if (size > 1) {
                            // duplicate first two function objects for every further result pair
                            for (int i =0; i< size-2; i+=2){


                                FunctionObject fobj = baseItem.functionObjects.get(0).copy();
                                FunctionObject fobj1 = baseItem.functionObjects.get(1).copy();

                                fobj.paramIndex = String.valueOf(Integer.parseInt(fobj.paramIndex)+2+i);
                                fobj1.paramIndex = String.valueOf(Integer.parseInt(fobj1.paramIndex)+2+i);

                                baseItem.functionObjects.add(2+i,fobj);
                                baseItem.functionObjects.add(i+3,fobj1);

                            }
                            expectedCount = size;

                        }

                    }

                    for (FunctionObject fobj : baseItem.functionObjects) {

                        if (fobj.getLinks().size() == 0) continue;


                        if (fobj.getLinks().size() == 1) {

                            String resultValue = "";

                            // A paramIndex starting with 'd' names a test code digit. Its text
                            // comes from applyTestCodeMultiplier, using the test code from header
                            // field 6. For function 12, applyRcdSpecialCase may replace that text
                            // with an empty value.
                            boolean startsWithD = fobj.getParamIndex().startsWith("d");
                            if (startsWithD) {

                                boolean anyMatchDframes = fobj.getParamIndex().startsWith("d");
                                if (anyMatchDframes) {
                                    resultValue = applyTestCodeMultiplier(testCodeProviders, fobj.getParamIndex(), function.getFunctionCodeByte(), testCode, target);
                                }



                                if (funcId == 12){

                                    if (applyRcdSpecialCase(fobj, testCode, function, limitPresent, fobj.getParamIndex(), resultValue)) continue;

                                }
                                setPrefixUnit(fobj, resultValue);
                                continue;

                            } else {


                                int paramIndex = Integer.parseInt(fobj.getParamIndex());


                                // A numeric paramIndex n other than 2 maps to result n - 6, so
                                // paramIndex 6 takes the first result. Indexes past the end of the
                                // list leave the link unset.
                                if (paramIndex != 2) {
                                    oldResultIndex = paramIndex - 6;
                                    int resultSize = function.getResultList().size();


                                    // Function 12 places its results through applyRcdResult and
                                    // always moves on to the next object. Its errors are kept as a
                                    // ParseIssue for this function while the other objects are
                                    // still processed.
                                    if (funcId == 12) {

                                        try {

                                            applyRcdResult(function, fobj, oldResultIndex, "", "", testCode);

                                        } catch (Exception rcdException) {
                                            parseIssues.add(new ParseIssue(fun, rcdException.getMessage(), ParseResult.ParsingRCDException));
                                        }
                                        continue;

                                    }
                                    else{


                                        // The detail's name becomes the string value and the first
                                        // UnitInfo argument; its value is the second argument.
                                        if (oldResultIndex < function.getResultList().size()) {
                                            String unit = function.getResultList().get(oldResultIndex).getName();
                                            resultValue = function.getResultList().get(oldResultIndex).getValue();
                                            ((ResultEntry) fobj.getLinks().get(0)).setStringValue(unit);
                                            try {
                                                ((ResultEntry) fobj.getLinks().get(0)).setUnitValue(new UnitInfo(unit, resultValue));
                                            } catch (Exception e) {
                                                Log.e(LOG_TAG, String.format("Failed parsing paramIndex=%s string to prefixUnit: %s", fobj.getParamIndex(), unit));
                                            }
                                        }



                                        if (resultSize< expectedCount){
                                            Log.e(LOG_TAG, String.format("Less results than expected (old fid=%d,expected %d,parsed %d)  ", funcId,expectedCount,resultSize));

                                        }

                                        // With more results than expected, each link reached here
                                        // receives the full lists of names and name/value pairs of
                                        // all details, replacing the single value set above.
                                        if (resultSize> expectedCount){
                                            if (debugLogging) {
                                                Log.e(LOG_TAG, String.format("Multiple same results for (old) fid %d, num results %d, expected %d, appliance %s  ", funcId, resultSize, expectedCount, raw));
                                            }


                                            List<String> names = new ArrayList<>(resultSize);
                                            List<UnitInfo> units = new ArrayList<>(resultSize);
                                            for (SigmaDetail detail :
                                                    result) {

                                                names.add(detail.getName());

                                                String unit = detail.getName();
                                                String value = detail.getValue();

                                                units.add(new UnitInfo(unit, value));

                                            }

                                            ((ResultEntry) fobj.getLinks().get(0)).setStringValues(names);
                                            ((ResultEntry) fobj.getLinks().get(0)).setUnitValues(units);


                                        }

                                    }



                                }
                                else {

                                    // result code is taken from the base function
                                    String lookup = ((ResultEntry) baseItem.getFunctionObject().getLinks().get(0)).getFirstValue();
                                    ((ResultEntry) fobj.getLinks().get(0)).setStringValue(lookup);
                                    try {
                                        ((ResultEntry) fobj.getLinks().get(0)).setUnitValue(new UnitInfo(lookup, ""));
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, String.format("Failed parsing paramIndex=%s string to prefixUnit: %s", fobj.getParamIndex(), lookup));
                                    }


                                    continue;


                                }

                            }



                        }
                        else if (fobj.links.size() > 1){

                            // Multi-link objects are not filled from SRE data; only a debug line
                            // is logged.
                            Log.d(LOG_TAG, String.format("Multiple results", fobj));
                        }

                    }


                    // The matched function text becomes the item name. Any exception for one
                    // function is recorded as a ParseIssue, and the next function is parsed.
                    baseItem.name = fun;
                    record.items.add(baseItem);
                } catch (Exception e) {
                    parseIssues.add(new ParseIssue(fun, e.getMessage(), ParseResult.ParsingUnknownException));
                }


            }
            scheduleRecords.add(record);


        } catch (Exception e) {

            Log.e(LOG_TAG, String.format("Parrsing error: %s", response));
            return ParseResult.ParsingUnknownException;
        }

        return ParseResult.NoError;


    }




    public final String formatTimestamp(StructureObject object) {

        // The output is a two-digit year, month, day, hours, minutes and seconds, and the input is
        // parameter 261 in 'dd.MM.yyyy HH:mm:ss'. An empty or unparsable value, or a missing
        // parameter, yields the current time.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("YYMMddHHmmss");


        if (object.getStructureParameters().getById(261) != null && object.getStructureParameters().getById(261).isSet() && object.getStructureParameters().getById(261).getValues().size() > 0) {

            DateTime dt;

            String value = object.getStructureParameters().getById(261).getValues().get(0).getRawValue();

            if (value.length() > 0) {

                DateTimeFormatter fX = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

                try {
                    dt = fX.parseDateTime(value);
                } catch (IllegalArgumentException e) {
                    Log.e("Translator", "Error parsing retest date: " + e.getMessage());
                    dt = new DateTime();
                }
            } else {
                dt = new DateTime();
            }


            return dt.toString(formatter);


        }//if date exists


        return new DateTime().toString(formatter);

    }


    /**
     * Returns copy() of the first definition whose measurement id and sub id both match, or null
     * when none matches.
     */
    public final MeasurementItem findBaseFunction(List<MeasurementItem> functionDefinitions, int funcId, int subFunc) {


        for (MeasurementItem f : functionDefinitions) {
            if (f.getMeasId() == funcId && f.getSubMeasId() == subFunc) {
                return f.copy();
            }
        }

        return null;
    }

    /**
     * Special case for Fid=4: values are placed according to the angle and ratio settings
     *
     * @param fields
     * @param fobj
     * @param functionObjects needed to find out  what multiple values are present
     * @return true when there are more values than links
     */
    public final boolean applyAngleValues(String[] fields, FunctionObject fobj, List<FunctionObject> functionObjects) {
        // The field is split on commas. More values than links returns true before anything is
        // written.
        String[] manyStrings = fields[Integer.parseInt(fobj.paramIndex) + 2].split(",");

        if (manyStrings.length > fobj.links.size()) {
            return true;
        }

        // The angle and ratio settings are the first values of function objects 3 and 5. The
        // caller's loop has filled them before reaching this object only if they come before it in
        // the list.
        FunctionObject objFor_angle = functionObjects.get(3);
        FunctionObject objFor_ratio = functionObjects.get(5);


        // Angle '0' puts its one value in link 0, or in link 2 for ratio 'x5' or link 4 for ratio
        // 'x1/2'.
        if (((ResultEntry) objFor_angle.getLinks().get(0)).getFirstValue().equals("0")) {
            int linkNumber = 0;
            if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x5")) {
                linkNumber = 2;
            }
            if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x1/2")) {
                linkNumber = 4;
            }

            ((ResultEntry) fobj.getLinks().get(linkNumber)).setStringValue(manyStrings[0]);

            try {
                ((ResultEntry) fobj.getLinks().get(linkNumber)).setUnitValue(splitValueUnit(manyStrings[0]));
            } catch (Exception e) {
                Log.d(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", manyStrings[0]));
            }
        }


        // Angle '180' puts its value in link 1 for ratio 'x1', link 3 for 'x5', link 5 for 'x1/2',
        // and link 0 otherwise.
        if (((ResultEntry) objFor_angle.getLinks().get(0)).getFirstValue().equals("180")) {
            int linkNumber = ((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x1") ? 1 : 0;
            if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x5")) {
                linkNumber = 3;
            }
            if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x1/2")) {
                linkNumber = 5;
            }

            ((ResultEntry) fobj.getLinks().get(linkNumber)).setStringValue(manyStrings[0]);
            try {
                ((ResultEntry) fobj.getLinks().get(linkNumber)).setUnitValue(splitValueUnit(manyStrings[0]));
            } catch (Exception e) {
                Log.d(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", manyStrings[0]));
            }
        }


        // Angle '0,180' takes two values: the first goes to link 0, 2 or 4 and the second to link
        // 1, 3 or 5 for ratios 'x1', 'x5' and 'x1/2'. Example: ratio 'x5' and field '1.2mA,3.4mA'
        // set link 2 to '1.2mA' and link 3 to '3.4mA'. With any other ratio, both passes write
        // value 0 to link 0. A single value makes index 1 throw for those three ratios.
        if (((ResultEntry) objFor_angle.getLinks().get(0)).getFirstValue().equals("0,180")) {

            for (int ang = 0; ang < 2; ang++) {
                int finalLink;
                if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x1") && ang != 0) {
                    finalLink = 1;
                } else {
                    finalLink = 0;
                }
                int valueIndex = finalLink;

                if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x5")) {

                    if (ang == 0) {
                        finalLink = 2;
                    } else {
                        finalLink = 3;
                        valueIndex = 1;
                    }

                }

                if (((ResultEntry) objFor_ratio.getLinks().get(0)).getFirstValue().equals("x1/2")) {

                    if (ang == 0) {
                        finalLink = 4;
                    } else {
                        valueIndex = 1;
                        finalLink = 5;
                    }

                }

                ((ResultEntry) fobj.getLinks().get(finalLink)).setStringValue(manyStrings[valueIndex]);

                try {
                    ((ResultEntry) fobj.getLinks().get(finalLink)).setUnitValue(splitValueUnit(manyStrings[valueIndex]));
                } catch (Exception e) {
                    Log.d(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", manyStrings[valueIndex]));
                }

            }
        }


        // Angle 'AUTO' copies the values one-to-one into links 0, 1 and so on; the earlier count
        // check keeps every index within the links. Any other angle value writes nothing, and the
        // method still returns false.
        if (((ResultEntry) objFor_angle.getLinks().get(0)).getFirstValue().equals("AUTO")) {

            for (int ang = 0; ang < manyStrings.length; ang++) {

                ((ResultEntry) fobj.getLinks().get(ang)).setStringValue(manyStrings[ang]);
                try {
                    ((ResultEntry) fobj.getLinks().get(ang)).setUnitValue(splitValueUnit(manyStrings[ang]));
                } catch (Exception e) {
                    Log.d(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", manyStrings[ang]));
                }

            }

        }

        return false;
    }


    /**
     * Most of old sigma results can be accessed by linear index
     * Pass-Fail type results of RCD type object are placed by the test code characters
     *
     * @param function
     * @param fobj
     * @param oldResultIndex
     * @param unit
     * @param resultValue
     * @param memo
     * @return
     */
    public final boolean applyRcdResult(
            SigmaFunction function,
            FunctionObject fobj,
            int oldResultIndex,
            String unit,
            String resultValue,
            String memo) {


        // The test code (memo) must have at least 33 characters. Characters 29 to 32 give the
        // member type, type, pass/fail type and side type, which together choose the link to fill.
        char type = memo.charAt(30);
        char memberType = memo.charAt(29);
        char passFailType = memo.charAt(31);
        char sideType = memo.charAt(32);


        int resultIndex;

        //                rcd type B, auto tripping result depends on AB letter
        if (sideType == '4' || sideType == '5') {


            // With side type '4' or '5' and pass/fail '1', type '0' fills a link with index 124
            // and type '1' a link with index 125, both from the first result. A failing lookup
            // leaves the name and value empty.
            if (passFailType == '1') {

                String RCDname;
                String RCDvalue;
                try {
                    RCDname = function.getResultList().get(0).getName();
                    RCDvalue = function.getResultList().get(0).getValue();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error setting RCD B type result for " + ((ResultEntry) fobj.getLinks().get(0)).index);
                    RCDname = "";
                    RCDvalue = "";
                }

                if (type == '0' && ((ResultEntry) fobj.getLinks().get(0)).index == 124) {

                    setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                    return true;

                }
                else if (type == '1' && ((ResultEntry) fobj.getLinks().get(0)).index == 125) {

                    setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                    return true;

                }
            }


            if (passFailType == '2') { //AUTO

                String RCDname;
                String RCDvalue;
                // With pass/fail '2', link index 124 takes the first result and link index 125 the
                // second. Any other link, or any other pass/fail type, in this side-type branch
                // returns false without writing.
                if (((ResultEntry) fobj.getLinks().get(0)).index == 124) {

                    try {
                        RCDname = function.getResultList().get(0).getName();
                        RCDvalue = function.getResultList().get(0).getValue();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error setting RCD B type result for 124-auto");
                        RCDname = "";
                        RCDvalue = "";
                    }
                    setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                    return true;

                } else if (((ResultEntry) fobj.getLinks().get(0)).index == 125) {

                    try {
                        RCDname = function.getResultList().get(1).getName();
                        RCDvalue = function.getResultList().get(1).getValue();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error setting RCD B type result for 125-auto");
                        RCDname = "";
                        RCDvalue = "";
                    }
                    setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                    return true;

                }
            } //passfail==2

            return false;

        }


        // For the other side types, a single result is used for every link; otherwise
        // oldResultIndex picks the result. An index beyond the list leaves an empty name.
        if (function.getResultList().size() == 1) {
            resultIndex = 0;
        } else resultIndex = oldResultIndex;

        String RCDname;
        String RCDvalue = "";
        try {
            RCDname = function.getResultList().get(resultIndex).getName();
            RCDvalue = function.getResultList().get(resultIndex).getValue();
        } catch (Exception e) {
            RCDname = "";
        }

        // Pass/fail '1' writes only when the link index fits the type and member type. Type '0'
        // uses 122, 116 and 120 for members '0', '1' and '2', and type '1' uses 123, 117 and 121.
        // Type '2' gives the first index of the pair the first result and the second index the
        // second result.
        if (passFailType == '1') {

            if (type == '0') {
                switch (memberType) {
                    case '0':
                        if (((ResultEntry) fobj.getLinks().get(0)).index == 122) {
                            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                        }
                        break;
                    case '1':
                        if (((ResultEntry) fobj.getLinks().get(0)).index == 116) {
                            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                        }
                        break;
                    case '2':
                        if (((ResultEntry) fobj.getLinks().get(0)).index == 120) {
                            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                        }
                        break;
                    default:
                        break;
                }
            }

            if (type == '1') {
                switch (memberType) {
                    case '0':
                        if (((ResultEntry) fobj.getLinks().get(0)).index == 123) {
                            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                        }
                        break;
                    case '1':
                        if (((ResultEntry) fobj.getLinks().get(0)).index == 117) {
                            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                        }
                        break;
                    case '2':
                        if (((ResultEntry) fobj.getLinks().get(0)).index == 121) {
                            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                        }
                        break;
                    default:
                        break;
                }
            }

            if (type == '2') {
                // first link index takes the first result, second link index takes the second result
                int firstIndex;
                int secondIndex;
                switch (memberType) {
                    case '0':
                        firstIndex = 122;
                        secondIndex = 123;
                        break;
                    case '1':
                        firstIndex = 116;
                        secondIndex = 117;
                        break;
                    case '2':
                        firstIndex = 120;
                        secondIndex = 121;
                        break;
                    default:
                        firstIndex = -1;
                        secondIndex = -1;
                        break;
                }

                // An unknown member type leaves both indexes at -1, so nothing is written.
                if (firstIndex != -1) {
                    if (((ResultEntry) fobj.getLinks().get(0)).index == firstIndex) {
                        RCDvalue = "";
                        try {
                            RCDname = function.getResultList().get(0).getName();
                            RCDvalue = function.getResultList().get(0).getValue();
                        } catch (Exception e) {
                            RCDname = "";
                        }
                        setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                    }
                    if (((ResultEntry) fobj.getLinks().get(0)).index == secondIndex) {
                        try {
                            RCDname = function.getResultList().get(1).getName();
                            RCDvalue = function.getResultList().get(1).getValue();
                        } catch (Exception e) {
                            RCDname = "";
                            RCDvalue = "";
                        }
                        setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
                    }
                }
            }
        }

        // Pass/fail '2' writes the chosen result to any link. Every path after the side-type
        // branch returns true, and the caller ignores the return value.
        if (passFailType == '2') {
            setResultValue(fobj, oldResultIndex, RCDname, RCDvalue);
        }
        return true;

    }

    /**
     * RCD case with automatic pass-fail type: identification results stay empty
     * @param fobj
     * @param memo
     * @param function
     * @param limitPresent
     * @param paramIndex
     * @param resultValue
     * @return
     */
    public final boolean applyRcdSpecialCase(FunctionObject fobj, String memo, SigmaFunction function, boolean limitPresent, String paramIndex, String resultValue) {

        // Only the pass/fail character at index 31 decides the outcome, but the string must still
        // have at least 33 characters because all four reads run first. With pass/fail '2', digits
        // 'd30_0' and 'd31_0' are cleared, and true tells the caller to skip writing the looked-up
        // text.
        char specialCase = memo.charAt(30);
        char typeBCase = memo.charAt(29);
        char passFailType = memo.charAt(31);
        char memberType = memo.charAt(32);


        if (passFailType == '2') { //AUTO
            if (paramIndex.equals("d30_0")) {
                setPrefixUnit(fobj, "");
                return true;
            }
            if (paramIndex.equals("d31_0")) {
                setPrefixUnit(fobj, "");
                return true;
            }



        }
        return false;
    }


    /**
     * Writes the RCD name as the string value and the name/value pair as the unit value of the
     * first link. oldResultIndex is used only in the failure log.
     */
    public final void setResultValue(FunctionObject fobj, int oldResultIndex, String RCDname, String RCDvalue) {
        ((ResultEntry) fobj.getLinks().get(0)).setStringValue(RCDname);
        try {
            ((ResultEntry) fobj.getLinks().get(0)).setUnitValue(new UnitInfo(RCDname, RCDvalue));
        } catch (Exception e) {
            Log.e(LOG_TAG, String.format("Failed parsing paramIndex=%s string to prefixUnit: %s", oldResultIndex, RCDname));
        }
    }

    /**
     * Collects raw strings of measurements and their instruments not yet present in available instruments
     *
     * @param availableInstruments
     * @param structureObject
     * @param buildedInstruments
     * @return
     */
    public final String collectInstruments(Map<String, StructureInstrument> availableInstruments, StructureObject structureObject, List<StructureInstrument> buildedInstruments) {

        // Each measurement with a non-empty raw string is appended, followed by CRLF. Its
        // instrument is added to both the shared map, keyed by GUID, and buildedInstruments only
        // when that GUID is not in the map yet. So buildedInstruments lists just the instruments
        // first seen in this call.
        StringBuilder rawMeasuremntsStringBuilder = new StringBuilder();

        for (StructureMeasurementObject measurement : structureObject.getStructureMeasurements()) {

            if (measurement.getOldRawString() != null && !measurement.getOldRawString().isEmpty()) {

                if (measurement.getStructureInstrument() != null && !availableInstruments.containsKey(measurement.getStructureInstrument().getGuId())) {

                    availableInstruments.put(measurement.getStructureInstrument().getGuId(), measurement.getStructureInstrument());
                    buildedInstruments.add(measurement.getStructureInstrument());

                }

                rawMeasuremntsStringBuilder.append(measurement.getOldRawString());
                rawMeasuremntsStringBuilder.append("\r\n");

            }
        }


        return rawMeasuremntsStringBuilder.toString();
    }

    /**
     * Special case in exchange format for fobj with  1 parameter Index=385 : result code for base function
     *
     * @param param
     * @param fobj
     * @return
     */
    public final boolean applyLookupValue(String param, FunctionObject fobj) {

        // Only a first link with index 385 is handled here. The field is stored through
        // ValueCodec.encode with no unit value, and true makes the caller skip its plain
        // assignment.
        if (((ResultEntry) fobj.getLinks().get(0)).index == 385) {

            String resultValue = ValueCodec.encode(param);

            ((ResultEntry) fobj.getLinks().get(0)).setStringValue(resultValue);
            return true;
        }
        return false;
    }

    /**
     * Fixed value that appendMeasurementHeader writes into the member field of the A line.
     */
    public final String getPlaceholderValue() {
        return "0";
    }

    /**
     * FAIL wins over everything, PASS over the initial code
     */
    public final SigmaCodec.ResultCode mergeResults(List<SigmaDetail> results, SigmaCodec.ResultCode statusCode) {
        // Example: PASS followed by any other non-FAIL code yields PASS; PASS followed by FAIL
        // yields FAIL at once; an empty list returns the given code unchanged.
        for (SigmaDetail detail : results) {
            SigmaCodec.ResultCode code = detail.getResultCode();
            if (code == SigmaCodec.ResultCode.FAIL) {
                return code;
            }
            if (code == SigmaCodec.ResultCode.PASS) {
                statusCode = code;
            }
        }
        return statusCode;
    }


    @Override
    public ParseResult parseInstrument(String memoField, List<ResultDefinition> instruments) {

        ResultDefinition instrument = new ResultDefinition();


        if (formatVersion.equals("85") || formatVersion.equals("86")) {


            // U+00FF characters are turned into NUL before the text is split into lines.
            memoField = memoField.replace('\u00ff','\0');

            String[] lines = memoField.split("\r?\n|\r");

            // The instrument is added before its fields are read, so after a parse error a partly
            // filled entry stays in the list.
            instruments.add(instrument);


            try {
                // Each line loses its numbering, written as '01.', '01:' or '1:', before trimming.
                // At least 11 lines are required. The twelfth line, numbered 13, and the
                // thirteenth, numbered 14, are optional and default to empty.
                instrument.setLowLimit(lines[0].replace("01.", "").replace("01:", "").replace("1:", "").trim());
                instrument.setUnit(lines[1].replace("02.", "").replace("02:", "").replace("2:", "").trim());
                instrument.setFormat(lines[2].replace("03.", "").replace("03:", "").replace("3:", "").trim());
                instrument.setNote(lines[3].replace("04.", "").replace("04:", "").replace("4:", "").trim());
                instrument.setDefaultValue(lines[4].replace("05.", "").replace("05:", "").replace("5:", "").trim());
                instrument.setHint(lines[5].replace("06.", "").replace("06:", "").replace("6:", "").trim());
                instrument.setComment(lines[6].replace("07.", "").replace("07:", "").replace("7:", "").trim());
                instrument.setTag(lines[7].replace("08.", "").replace("08:", "").replace("8:", "").trim());
                instrument.setDisplayName(lines[8].replace("09.", "").replace("09:", "").replace("9:", "").trim());
                instrument.setId(lines[9].replace("10.", "").replace("10:", "").replace("10:", "").trim());
                instrument.setHighLimit(lines[10].replace("11.", "").replace("11:", "").replace("11:", "").trim());

                if (lines.length>11) {
                    instrument.setGroup(lines[11].replace("13.", "").replace("13:", "").replace("13:", "").trim());
                }else {
                    instrument.setGroup("");
                }

                if (lines.length>12) {
                    instrument.setDescription(lines[12].replace("14.", "").replace("14:", "").replace("14:", "").trim());
                }else {
                    instrument.setDescription("");
                }


            } catch (Exception e) {
                Log.e(LOG_TAG, String.format("Error parsing instrument: %s", e.getMessage()));
                return ParseResult.ParsingInstrumentError;
            }


        } else if (formatVersion.equals("22")) {

            // Format 22 memo fields are NUL-separated, and parts 2 to 8 are used, so at least 9
            // parts are needed. The low limit is set to '22', and the whole memo is kept as
            // source.
            String[] lines = memoField.split("\0");


            instruments.add(instrument);


            try {
                instrument.setLowLimit("22");
                instrument.setUnit(lines[2].trim());
                instrument.setFormat(lines[3].trim());
                instrument.setNote(lines[4].trim());
                instrument.setDefaultValue("");
                instrument.setHint("");
                instrument.setComment(lines[5].trim());
                instrument.setTag(lines[6].trim());
                instrument.setDisplayName(lines[7].trim());
                instrument.setId("");
                instrument.setHighLimit(lines[8].trim());
                instrument.setGroup("");

                instrument.setSource(memoField);

            } catch (Exception e) {
                Log.e(LOG_TAG, String.format("Error parsing instrument: %s", e.getMessage()));
                return ParseResult.ParsingInstrumentError;
            }


        }


        return ParseResult.NoError;
    }

    @Override
    public ParseResult parseRecords(List<MeasurementItem> functionDefinitions, String oldRawString, StructureInstrument instrument, List<ScheduleRecord> scheduleRecords, List<ParseIssue> parseIssues, List<ValueProvider<List<Tuple<List<TestCodesDatabase.TestCodeTableRow>, List<TestCodesDatabase.TestCodeTableRow>>>>> testCodeProviders) {
        // Routes by formatVersion, and only the SRE reader uses the test code providers. For any
        // other version null is returned.
        ParseResult parseResult = null;
        if (formatVersion.equals("85") || formatVersion.equals("86")) {
            parseResult = parseLegacyRecords(functionDefinitions, oldRawString, instrument, scheduleRecords, parseIssues);
        }else if (formatVersion.equals("22")) {
            parseResult = parseSreResponse(functionDefinitions, oldRawString,instrument, scheduleRecords, parseIssues, testCodeProviders);
        }

        return parseResult;

    }

    @Override
    public String buildObjectExport(Map<String, StructureInstrument> availableInstruments, StructureObject structureObject) {

        // Objects with base ids 42 and 54 get the dedicated exports marked; all others get only
        // the name and attachment lines.
        if (structureObject.getBaseObjectId() == 42) { //measurement
            return buildMeasurementExport(availableInstruments, structureObject);
        }
        if (structureObject.getBaseObjectId() == 54) { //sigma
            return buildSigmaExport(availableInstruments, structureObject);
        }

        return buildBasicExport(availableInstruments, structureObject);


    }

    //region ----------- Raw string builders -----------
    public final void appendRawMeasurement(StructureObject object, StringBuilder record)
    {
        //Special case
        //Record was imported as raw string
        if (object.getStructureMeasurements().size() == 1)
        {
            // Only an object with exactly one measurement has its raw string copied, followed by
            // CRLF; an empty raw string adds nothing.
            StructureMeasurementObject measurement = (StructureMeasurementObject) object.getStructureMeasurements().get(0);

            if (!measurement.getOldRawString().isEmpty()) {
                record.append(measurement.getOldRawString()).append("\r\n");
            }
        }
    }

    public final void appendDateLines(StructureObject object, StringBuilder rawMesustringBuilder)
    {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");

        // The D line is written only when parameter 261 has a value. 'dd.MM.yyyy HH:mm:ss' becomes
        // 'D;dd;MM;yyyy;HH;mm;ss', the layout parseLegacyRecords reads, and an empty value gives
        // the fixed zero date.
        if (object.getStructureParameters().getById(261) != null &&
                object.getStructureParameters().getById(261).isSet() &&
                object.getStructureParameters().getById(261).getValues().size() > 0) {

            String value = object.getStructureParameters().getById(261).getValues().get(0).getRawValue();
            if (value.length() > 0) {
                //format is: "dd.MM.yyyy HH:mm:ss"
                value = "D;" + value.replace(".", ";")
                        .replace(":", ";")
                        .replace(" ", ";");


            } else { //Zero date
                value = "D;01;01;1977;00;00;00";
            }

            //CRC is computed and appended at the end of the line
            value = value + ";!" + HashUtil.hash(value).toUpperCase();
            rawMesustringBuilder.append(value).append("\r\n");
        }


        // The R line is always written, either from parameter 257 with the time part cut off and
        // dots turned into semicolons, or from today's date as 'R;dd;MM;yyyy'. Each line ends with
        // ';!' and the uppercase hash of the text before it, which the reader checks
        // case-insensitively.
        if (object.getStructureParameters().getById(257) != null &&
                object.getStructureParameters().getById(257).isSet() &&
                object.getStructureParameters().getById(257).getValues().size() > 0) {

            String value = object.getStructureParameters().getById(257).getValues().get(0).getRawValue();
            value = "R;" + value.split(" ")[0].replace(".", ";"); //cut off time part and keep date part only
            value = value + ";!" + HashUtil.hash(value).toUpperCase();
            rawMesustringBuilder.append(value).append("\r\n");

        } else { //Today date of processing

            DateTimeFormatter formatterTest = DateTimeFormat.forPattern("dd;MM;yyyy");
            DateTime dateTime = new DateTime();
            String value = "R;" + dateTime.toString(formatterTest);

            value = value + ";!" + HashUtil.hash(value).toUpperCase();
            rawMesustringBuilder.append(value).append("\r\n");
        }
    }

    public final void appendUnitAndSerial(StructureObject structureObject, StringBuilder stringValue,StructureInstrument structureInstrument)
    {
        // Both lines depend on parameter 259; without it neither U nor S is written. The S line
        // carries the instrument's serial number, or is just 'S;' when no instrument is given.
        // Either way it passes the reader's 'SER' test and sets the extra field.
        if (structureObject.getStructureParameters().getById(259) != null &&
                structureObject.getStructureParameters().getById(259).isSet() &&
                structureObject.getStructureParameters().getById(259).getValues().size() > 0) {

            String version = "U;" + structureObject.getStructureParameters().getById(259)
                    .getValues().get(0).getRawValue();

            version = version + ";!" + HashUtil.hash(version).toUpperCase();
            stringValue.append(version).append("\r\n");


            String addInfo = "S;";

            if (structureInstrument != null){
                addInfo = "S;"+structureInstrument.getSerialNumber();
            }

            addInfo = addInfo+";!"+ HashUtil.hash(addInfo).toUpperCase();


            stringValue.append(addInfo).append("\r\n");


        }
    }

    public final void appendMeasurementHeader(StructureObject structureObject, StringBuilder stringBuilder, Map<String, StructureInstrument> availableInstruments)
    {

        // Builds 'A;' plus eight zeros and the timestamp, then member '0', the group from
        // parameter 255 or '0', a fixed '1', class 194, type 195 and id 212 cut to 20 characters.
        // Absent parameters leave empty fields. Fields 5, 6 and 7 are the ones
        // buildMeasurementExport replaces in stored raw lines.
        String clas;
        String group = "";

        stringBuilder.append("A;");
        stringBuilder.append("00000000");

        // formatTimestamp supplies 12 digits, so together with the eight zeros this field is 20
        // characters long.
        stringBuilder.append(formatTimestamp(structureObject));
        stringBuilder.append(";");
        stringBuilder.append(getPlaceholderValue()); //member

        stringBuilder.append(";");


        if (structureObject.getStructureParameters().getById(255) != null &&
                structureObject.getStructureParameters().getById(255).isSet()) {

            group = structureObject.getStructureParameters().getById(255).getValues().get(0).getRawValue();
            if (group.length() == 0) {
                // A group parameter that is set but empty is written as '0', the same as an absent
                // one.
                stringBuilder.append("0"); //groupId
            }else {
                stringBuilder.append(group);
            }


        }else {
            stringBuilder.append("0"); //groupId

        }

        stringBuilder.append(";");
        stringBuilder.append("1");

        stringBuilder.append(";");
        //Cl
        if (structureObject.getStructureParameters().getById(194) != null &&
                structureObject.getStructureParameters().getById(194).isSet()) {


            clas = structureObject.getStructureParameters().getById(194).getValues().get(0).getRawValue();
            stringBuilder.append(clas);

        }else {
            stringBuilder.append("");

        }

        stringBuilder.append(";");


        if (structureObject.getStructureParameters().getById(195) != null &&
                structureObject.getStructureParameters().getById(195).isSet()) {


            String typ = structureObject.getStructureParameters().getById(195).getValues().get(0).getRawValue();
            stringBuilder.append(typ);

        }else {
            stringBuilder.append("");

        }

        stringBuilder.append(";");


        if (structureObject.getStructureParameters().getById(212) != null &&
                structureObject.getStructureParameters().getById(212).isSet()) {


            String id = structureObject.getStructureParameters().getById(212).getValues().get(0).getRawValue();
            stringBuilder.append(id.length() > 20 ? id.substring(0,20) : id);

        }else {
            stringBuilder.append("");

        }


        // The hash covers everything in the builder, so the builder must be empty on entry for the
        // hash to cover the A line alone, as it is when called from buildMeasurementExport.
        String itemString = stringBuilder.toString();


        itemString = HashUtil.hash(itemString).toUpperCase();
        stringBuilder.append(";!").append(itemString) .append("\r\n");

        appendDateLines(structureObject,stringBuilder);

        List<StructureInstrument> buildedInstruments =new ArrayList<>(1);
        String messures = collectInstruments(availableInstruments,structureObject, buildedInstruments);

        // The serial for the S line comes from an instrument first registered in this call. One
        // already in the shared map leaves this null and the S line empty.
        StructureInstrument instrument = buildedInstruments.size() >0 ?buildedInstruments.get(0):null;
        appendUnitAndSerial(structureObject, stringBuilder,instrument);


        if (messures.isEmpty()) {
            appendRawMeasurement(structureObject,stringBuilder);
        }else {
            stringBuilder.append(messures);
        }

    }
    //region Exchange format composition

    //region Measurement  export


    public final String buildMeasurementExport(Map<String, StructureInstrument> availableInstruments, StructureObject structureObject) {

        StringBuilder subExportString = new StringBuilder();
        StringBuilder recordBuilder = new StringBuilder();

        // An object with a stored raw A line is re-exported from that line: class, type and id
        // (cut to 20 characters) replace fields 5, 6 and 7, and the hash is recomputed. Otherwise
        // appendMeasurementHeader builds the A line from parameters.
        if (structureObject.getOldRawString() != null && !structureObject.getOldRawString().isEmpty())
        {
            Map<Integer,String> replacements = new Hashtable<>();


            if (structureObject.getStructureParameters().getById(194) != null &&
                    structureObject.getStructureParameters().getById(194).isSet()) {

                replacements.put(5,structureObject.getStructureParameters().getById(194).getValues().get(0).getRawValue());
            }
            if (structureObject.getStructureParameters().getById(195) != null &&
                    structureObject.getStructureParameters().getById(195).isSet()) {

                replacements.put(6,structureObject.getStructureParameters().getById(195).getValues().get(0).getRawValue());
            }
            if (structureObject.getStructureParameters().getById(212) != null &&
                    structureObject.getStructureParameters().getById(212).isSet()) {

                String id = structureObject.getStructureParameters().getById(212).getValues().get(0).getRawValue();
                replacements.put(7,id.length() > 20 ? id.substring(0,20) : id);
            }


            String record =  replaceFieldsWithChecksum(structureObject.getOldRawString(), ";",replacements);
            recordBuilder.append(record).append("\r\n");



            appendDateLines(structureObject,recordBuilder);
            List<StructureInstrument> buildedInstruments1 =new ArrayList<>(1);
            String measures1 = collectInstruments(availableInstruments,structureObject, buildedInstruments1);

            // The map is shared across objects, so this counts every instrument registered so far,
            // not only this object's; the check only logs.
            if (availableInstruments.size() >1){
                Log.e(LOG_TAG,"There can be only one instrument for set of measurement under appliance");
            }

            StructureInstrument instrument = buildedInstruments1.size() >0 ?buildedInstruments1.get(0):null;
            appendUnitAndSerial(structureObject, recordBuilder,instrument);


            // The measurement raw strings are appended as collected, each already ending in CRLF.
            recordBuilder.append(measures1); //if last line, directly here, no crc is added

        }
        else {

            appendMeasurementHeader(structureObject, recordBuilder, availableInstruments);

        }

        // Name lines have the form 'PROJECT;<name>;!HASH', where the hash is taken over the text
        // without its final ';'. Example: name 'Hall' hashes 'PROJECT;Hall', and '!' plus the
        // uppercase hash follow 'PROJECT;Hall;'.
        switch (structureObject.getBaseObjectId())
        {
            case 36:
                StringBuilder projectNameBuilder = new StringBuilder();
                projectNameBuilder.append("PROJECT;");
                projectNameBuilder.append(structureObject.getName()).append(";");
                String iketca = HashUtil.hash(projectNameBuilder.substring(0, projectNameBuilder.length() - 1));

                recordBuilder.append(projectNameBuilder.append("!").append(iketca.toUpperCase()).append("\r\n"));

            break;
            case 37:
                StringBuilder locationNameBuilder = new StringBuilder();
                locationNameBuilder.append("LOCATION;");
                locationNameBuilder.append(structureObject.getName()).append(";");
                String lacl = HashUtil.hash(locationNameBuilder.substring(0, locationNameBuilder.length() - 1));

                recordBuilder.append(locationNameBuilder.append("!").append(lacl.toUpperCase()).append("\r\n"));
                break;
            case 0:
                StringBuilder rootNameBuilder = new StringBuilder();
                rootNameBuilder.append("ROOT;");
                rootNameBuilder.append(structureObject.getName()).append(";");
                String rk = HashUtil.hash(rootNameBuilder.substring(0, rootNameBuilder.length() - 1));
                recordBuilder.append(rootNameBuilder.append("!").append(rk.toUpperCase()).append("\r\n"));
                break;
            default:
                break;
        }

            //region Attachments
        if (structureObject.getFileAttachments().size() > 0) {
            // The attachment line lists each entry followed by ';', hashes the text without the
            // last ';', and ends with '!' and the uppercase hash, giving 'AT;a;b;!HASH'.
            StringBuilder fileAttachBuilder = new StringBuilder();
            fileAttachBuilder.append("AT;");
            for (String attachment : structureObject.getFileAttachments()) {
                fileAttachBuilder.append(attachment).append(";");

            }


            String iktecaFile = HashUtil.hash(fileAttachBuilder.toString().substring(0, fileAttachBuilder.length() - 1));
            recordBuilder.append(fileAttachBuilder.append("!").append(iktecaFile.toUpperCase()).append("\r\n").toString());
        }
        //endregion


        if (recordBuilder.length() > 0) {
            // SOA and EOA lines wrap the block only when something was written, so an object with
            // nothing to export returns an empty string.
            subExportString.append("SOA;\r\n");
            subExportString.append(recordBuilder);
            subExportString.append("EOA;\r\n");
        }

        return subExportString.toString();
    }


    public final String buildSigmaExport(Map<String, StructureInstrument> availableInstruments, StructureObject structureObject) {


        StringBuilder subExportString = new StringBuilder();


        StringBuilder recordBuilder = new StringBuilder();

        //region MEASUREMENTS

        if (structureObject.getBaseObjectId() == 54) {

            try {
                // The structure object builds the sigma frame. The two-byte checksum over it is
                // appended, the SRE header with a length that includes the checksum is put in
                // front, and the result is added as hex. Any failure is logged and leaves this
                // part out.
                String sreRecord = structureObject.GetUploadStringSigma(true);

                String newCrc = computeChecksum(sreRecord.getBytes(ISO_8859_1));
                sreRecord = sreRecord + newCrc;
                sreRecord = addSreHeader(sreRecord);

                String hex = util.HexUtil.toHex(sreRecord);

                recordBuilder.append(hex);

                if (debugLogging) {
                    Log.d(LOG_TAG, "sigma: " + hex);
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "error creating sigma export string. E:" + e.getMessage());
            }


            // Instruments of measurements with raw strings are registered in the shared map keyed
            // by serial number here, whereas collectInstruments keys by GUID.
            if (availableInstruments != null) {
                for (StructureMeasurementObject measurement : structureObject.getStructureMeasurements()) {

                    if (measurement.getOldRawString() != null && !measurement.getOldRawString().isEmpty() && measurement.getStructureInstrument() != null && !availableInstruments.containsKey(measurement.getStructureInstrument().getSerialNumber())) {

                        availableInstruments.put(measurement.getStructureInstrument().getSerialNumber(),measurement.getStructureInstrument());

                    }
                }
            }


        }


        //endregion

        //region Attachments
        if (structureObject.getFileAttachments().size() > 0) {
            StringBuilder fileAttachBuilder = new StringBuilder();
            fileAttachBuilder.append("AT;");
            for (String attachment : structureObject.getFileAttachments()) {
                fileAttachBuilder.append(attachment).append(";");

            }


            String iktecaFile = HashUtil.hash(fileAttachBuilder.toString().substring(0, fileAttachBuilder.length() - 1));
            // Here the attachment line starts on a new line after the hex text, and EOA is also
            // preceded by CRLF.
            recordBuilder.append("\r\n");
            recordBuilder.append(fileAttachBuilder.append("!").append(iktecaFile.toUpperCase()).append("\r\n").toString());
        }
        //endregion


        if (recordBuilder.length() > 0) {
            subExportString.append("SOA;\r\n");
            subExportString.append(recordBuilder);
            subExportString.append("\r\nEOA;\r\n");

        }


        return subExportString.toString(); // this contains "SOA; ..."


    }


    public final String buildBasicExport(Map<String, StructureInstrument> availableInstruments, StructureObject structureObject) {


        StringBuilder subExportString = new StringBuilder();


        StringBuilder recordBuilder = new StringBuilder();

        //region NON MEASUREMENT
        switch (structureObject.getBaseObjectId())
        {
            case 36:
                StringBuilder projectNameBuilder = new StringBuilder();
                projectNameBuilder.append("PROJECT;");
                projectNameBuilder.append(structureObject.getName()).append(";");
                String iketca = HashUtil.hash(projectNameBuilder.substring(0, projectNameBuilder.length() - 1));

                recordBuilder.append(projectNameBuilder.append("!").append(iketca.toUpperCase()).append("\r\n"));

                break;
            case 37:
                StringBuilder locationNameBuilder = new StringBuilder();
                locationNameBuilder.append("LOCATION;");
                locationNameBuilder.append(structureObject.getName()).append(";");
                String lacl = HashUtil.hash(locationNameBuilder.substring(0, locationNameBuilder.length() - 1));

                recordBuilder.append(locationNameBuilder.append("!").append(lacl.toUpperCase()).append("\r\n"));
                break;
            case 0:
                StringBuilder rootNameBuilder = new StringBuilder();
                rootNameBuilder.append("ROOT;");
                rootNameBuilder.append(structureObject.getName()).append(";");
                String rk = HashUtil.hash(rootNameBuilder.substring(0, rootNameBuilder.length() - 1));
                recordBuilder.append(rootNameBuilder.append("!").append(rk.toUpperCase()).append("\r\n"));
                break;
            default:
                break;
        }


        //endregion


        //region Attachments
        if (structureObject.getFileAttachments().size() > 0) {
            StringBuilder fileAttachBuilder = new StringBuilder();
            fileAttachBuilder.append("AT;");
            for (String attachment : structureObject.getFileAttachments()) {
                fileAttachBuilder.append(attachment).append(";");

            }


            String iktecaFile = HashUtil.hash(fileAttachBuilder.toString().substring(0, fileAttachBuilder.length() - 1));
            recordBuilder.append(fileAttachBuilder.append("!").append(iktecaFile.toUpperCase()).append("\r\n").toString());
        }
        //endregion


        if (recordBuilder.length()>0) {
            subExportString.append("SOA;\r\n");
            subExportString.append(recordBuilder);
            // Name and attachment lines already end in CRLF, so the extra CRLF leaves an empty
            // line before EOA.
            subExportString.append("\r\nEOA;\r\n");

        }


            return subExportString.toString(); // this contains "SOA; ..."


    }


    /**
     * Applies comma separated multiple values
     * @param fields
     * @param fobj
     * @return true when there are more values than links
     */
    public final boolean applyCommaValues(String[] fields, FunctionObject fobj) {

        // Values fill links from 0 upwards, and fewer values than links leave the remaining links
        // as they were. Example: field '0.12Ohm,0.15Ohm' with three links sets links 0 and 1 with
        // unit 'Ohm' and leaves link 2 untouched.
        String[] manyStrings = fields[Integer.parseInt(fobj.paramIndex) + 2].split(",");

        if (manyStrings.length > fobj.links.size()) {
            return true;
        }

        for (int i = 0; i < manyStrings.length; i++) {
            ((ResultEntry) fobj.getLinks().get(i)).setStringValue(manyStrings[i]);

            try {
                ((ResultEntry) fobj.getLinks().get(i)).setUnitValue(splitValueUnit(manyStrings[i]));
            } catch (Exception e) {
                Log.d(LOG_TAG, String.format("Failed parsing string to prefixUnit: %s", manyStrings[i]));
            }

        }
        return false;
    }
    //endregion
}
