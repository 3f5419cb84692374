/*
 * Turns a scanned code string into header fields and a collection of parsed measurements. The
 * constructor picks a path by prefix. Input without a leading "V" goes to parseBarcodeFormat,
 * which splits on a single separator character. "V"-prefixed input goes to parseVersion, which
 * first rewrites the text into newline-separated lines of semicolon-separated fields through
 * normalizeA or normalizeM. parseVersion reads a header line, a model line and, for most versions,
 * a date line, then hands each later line to addSegment or addListSegment. Those two map the
 * numeric code in a line's second field to a measurement class and append it to segments. Results
 * live in public mutable fields that the getters read, and segments is reset only by setRawInput,
 * so it accumulates across parse calls on the same instance.
 */
package payload;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import autotest2.AutotestDefinitions;
import app.measure.AbstractMeasurement;
import app.measure.ResistanceMeasurement;
import app.measure.PolarityStatusMeasurement;
import app.measure.ResistanceLoopMeasurement;
import app.measure.MeasurementCollection;
import app.measure.NotRecognizedMeasurement;
import app.measure.PolarityMeasurement;
import app.measure.MultiPhaseMeasurement;
import app.measure.SocketFaultMeasurement;
import app.measure.CurrentFaultMeasurement;
import app.measure.VisualResultItem;
import app.measure.VoltageFrequencyItem;
import app.results.AutotestResultsFragment;
import app.measure.CurrentSimpleMeasurement;
import app.measure.CurrentThreePhaseMeasurement;
import app.measure.CurrentTwoPhaseMeasurement;
import app.measure.PowerMeasurement;
import app.measurement2.PatPowerStep;
import app.measurement2.PatStep98;
import app.measurement2.PatStep99;
import app.measurement2.PatStepVariable;
import app.measurement2.PatStep78;
import app.measurement2.PatStep68A;
import app.measurement2.PatStep68B;
import app.measurement2.PatStep67;
import app.measurement2.PatStep108;
import app.measurement2.PatStep69;
import app.measurement2.PatStep70;
import app.measurement2.PatStep75;
import app.measurement2.VoltageReport;
import app.measurement2.PatStatusStep;
import app.measurement2.PatMultiStep;
import app.measurement2.PatStepRouted;
import app.measurement2.PatStep76;
import app.measurement2.PatStep77;
import app.measurement2.PatStep100;
import app.measurement2.PatStep74;
import app.measurement2.StatusInfo;
import steps.StepTemplates;

public class VersionedPayloadParser {
  /**
   * Greedy middle group, so the third group begins at the last "/A:" in the input; "." does not
   * cross line breaks, so input that already contains them does not match.
   */
  public static String partsPatternA = "(^V\\d*/)(.*)(/A:.*)";
  /**
   * Reluctant middle group, so the third group begins at the first "/M:" after the version prefix
   * rather than the last.
   */
  public static String partsPatternM = "(^V\\d*/)(.*?)(/M:.*)";
  /**
   * Every parse step reads this text, and prefix checks on it also choose branches inside
   * addSegment and parseVersion.
   */
  public String rawInput;
  /**
   * Set only for version 54, from the third field of the model line; it becomes content and the
   * suffix passed to addListSegment.
   */
  public String payload;
  public String identifier;
  public String serial;
  public String operator;
  public String versionCode;
  public String location;
  public String measurementCode;
  public String label;
  /**
   * Holds the whole input when it has no separator or normalizes to a single line.
   */
  public String plainText;
  /**
   * Overwritten by the constructor, which sets it to null if any parse step throws.
   */
  public VersionType versionType = VersionType.UNKNOWN_VERSION;
  /**
   * Stays Fail unless parseVersion reaches the status lookup.
   */
  public AbstractMeasurement.MeasurementStatus resultType = AbstractMeasurement.MeasurementStatus.Fail;
  /**
   * Replaced only in setRawInput; addSegment and addListSegment append to it.
   */
  public MeasurementCollection segments;
  public String model;
  public String sequence;
  /**
   * Empty until parseVersion formats a date, and a single space when the date text cannot be
   * parsed.
   */
  public String formattedDate ="";
  public String dateString;
  /**
   * Set to "custom" with built text for versions 42, 54 and some 31 or 34 inputs, or taken from
   * the "+"-split third line for version 32.
   */
  public String source;
  public String content;
  public String note;
  public String extraData;

  public void setDateString(String date){
    dateString=date;

  }

  /**
   * Like most getters here, maps an unset field to an empty string; getOperator, getRawInput,
   * getVersionCode and getPayload return the field as is, possibly null.
   */
  public String getIdentifier() {
    return identifier==null?"":identifier;
  }
  public String getOperator() {
    return operator;
  }

  public String getSerial() {
    return serial==null?"":serial;
  }

  /**
   * Unlike the other getters, an unset sequence reads as "0" instead of an empty string.
   */
  public String getSequence() {
    return sequence==null?"0":sequence;
  }

  public String getLocation() {
    return location==null?"":location;
  }


  public String getContent() {
    return content==null?"":content;
  }

  public String getSource() {
    return source==null?"":source;
  }

  public String getRawInput() {
    return rawInput;
  }

  public VersionType getVersionType() {
    return versionType;
  }

  public String getLabel() {
    return label==null?"":label;
  }
  public String getVersionCode() {
    return versionCode;
  }

  public String getFormattedDate() {
    return formattedDate;
  }

  public MeasurementCollection getSegments() {
    return segments;
  }

  public String getModel() {
    return model==null?"":model;
  }

  public String getPayload() {
    return payload;
  }

  public String getNote(){
    return note==null?"":note;
  }

  public AbstractMeasurement.MeasurementStatus getResultType() {
    return resultType;
  }

  /**
   * Starts a fresh measurement collection; the parse methods do not call this themselves, so
   * segments added by one parse remain for the next unless this runs in between.
   */
  public void setRawInput(String rawInput) {
    segments = new MeasurementCollection();

    this.rawInput = rawInput;
  }

  /**
   * Both prefix chains run in order. The first picks barcode, V2 or V1 parsing, and the second
   * parses V31, V32, V3/42:, V33/42:, V34/42: and V3/54: inputs again, so its result replaces the
   * first one for those prefixes.
   */
  public VersionedPayloadParser(String rawInput, AutotestDefinitions definitions) {
    setRawInput(rawInput);
    try {
      //найден старый формат
      if (!rawInput.regionMatches(true, 0, "V", 0, 1)) {
        versionType = this.parseBarcodeFormat();
      } else if (rawInput.regionMatches(true, 0, "V2", 0, 2)) {
        versionType = this.parseVersion(2, definitions);
      } else {// V1 версия
        versionType = this.parseVersion(1, definitions);
      }

      // Runs after the first chain, so these prefixes go through parseVersion twice on the same
      // segments; "V31" and "V32" are matched ignoring case, the "/42:" and "/54:" forms exactly.
      if (rawInput.regionMatches(true, 0, "V31", 0, 3)) {
        versionType = this.parseVersion(31,definitions);
      }else if (rawInput.startsWith("V3/42:")) {
        versionType = this.parseVersion(42,definitions);
        // Pins versionCode to "42" after parsing, overriding the header's first field that
        // parseVersion stored.
        versionCode="42";
      }else if (rawInput.startsWith("V33/42:")) {
        versionType = this.parseVersion(42,definitions);
        versionCode="42";
      }else if (rawInput.startsWith("V34/42:")){
        // A V34 input with "/42:" follows version 34 rules (M-style split, model in the header)
        // but still reports versionCode "42".
        versionType = this.parseVersion(34,definitions);
        versionCode="42";
      }else if (rawInput.startsWith("V3/54:")){
        versionType = this.parseVersion(54, definitions);
        versionCode="54";
      }
      else if (rawInput.regionMatches(true, 0, "V32", 0, 3)) {
        versionType = this.parseVersion(32,definitions);
      }

    }catch (Exception e){
      // Null here, not UNKNOWN_VERSION, marks an input that threw during parsing; fields set
      // before the throw keep their values.
      versionType =null;
      e.printStackTrace();

    }
  }
  /**
   * Cuts the input into version prefix, body and the tail from the last "/A:". Slashes in the
   * prefix and tail become line breaks while the body keeps its slashes, then every ":" becomes
   * ";" and every "%" is dropped. Example: "V2/h:1/A:5:6/B:7" becomes the four lines "V2", "h;1",
   * "A;5;6" and "B;7". Input that does not match yields an empty string.
   */
  public static String fixPartsA(StringBuilder stringBuilder) {
    final StringBuilder fixed = new StringBuilder();
    String fixPart1 = "";
    String fixPart2 = "";
    String fixPart3 = "";
    Pattern pattern = Pattern.compile(partsPatternA);
    Matcher matcher = pattern.matcher(stringBuilder.toString());
    if (matcher.matches()) {
      fixPart1 = matcher.group(1).replace("/", "\n");
      fixPart2 = matcher.group(2);
      fixPart3 = matcher.group(3).replace("/", "\n");

    }

    fixed.append(fixPart1);
    fixed.append(fixPart2);
    fixed.append(fixPart3);
    return fixed.toString().replace(":", ";").replace("%", "");
  }
  /**
   * Same rewrite as fixPartsA, but the tail starts at the first "/M:", so a body that itself
   * contains "/M:" is cut at its first occurrence.
   */
  public static String fixPartsM(StringBuilder stringBuilder) {
    final StringBuilder fixed = new StringBuilder();
    String fixPart1 = "";
    String fixPart2 = "";
    String fixPart3 = "";
    Pattern pattern = Pattern.compile(partsPatternM);
    Matcher matcher = pattern.matcher(stringBuilder.toString());
    if (matcher.matches()) {
      fixPart1 = matcher.group(1).replace("/", "\n");
      fixPart2 = matcher.group(2);
      fixPart3 = matcher.group(3).replace("/", "\n");

    }

    fixed.append(fixPart1);
    fixed.append(fixPart2);
    fixed.append(fixPart3);
    return fixed.toString().replace(":", ";").replace("%","");
  }

  /**
   * Replaces each "$" followed by two word characters with the character whose code is those two
   * characters read as hex, so "$41" becomes "A"; text between matches is copied unchanged. Two
   * word characters that are not hex digits, such as "$zz", throw NumberFormatException.
   */
  public static String unescapeHex(String allValues) {
    final StringBuilder unescaped = new StringBuilder();
    String regExString = "\\$\\w\\w";
    Pattern pattern = Pattern.compile(regExString);
    Matcher matcher = pattern.matcher(allValues);

    int prevEnded = 0;
    while (matcher.find()) {
      unescaped.append(allValues.substring(prevEnded, matcher.start()));
      String value = matcher.group(0).replace("$", "");
      char number = (char) Integer.parseInt(value, 16);

      unescaped.append(number);
      prevEnded = matcher.end();
    }

    // Copies the rest after the last escape, or the whole string when there was none.
    unescaped.append(allValues.substring(prevEnded));
    return unescaped.toString();
  }


  /**
   * Lowercases the single word character after each "%" and keeps the "%" itself; the later "%"
   * removal in fixPartsA or fixPartsM then leaves just the lowercase character, so "%A" ends up as
   * "a".
   */
  public static StringBuilder lowercasePercentEscapes(String toFix) {
    String escaped = toFix;
    String regex = "\\%\\w";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(escaped);
    final StringBuilder unescaped = new StringBuilder();
    int prevEnded = 0;
    while (matcher.find()) {
      unescaped.append(escaped.substring(prevEnded, matcher.start()));
      unescaped.append(matcher.group(0).toLowerCase());
      prevEnded = matcher.end();
    }
    unescaped.append(escaped.substring(prevEnded));

    return unescaped;
  }
  /**
   * Order matters. Percent escapes are lowered first, structure is rewritten next, and hex escapes
   * are expanded last, so a "$" escape that yields "/" or ":" survives as a literal character
   * instead of becoming a line break or field separator.
   */
  public static String normalizeA(String raw){
    return unescapeHex(fixPartsA(lowercasePercentEscapes(raw)));
  }

  /**
   * Counterpart of normalizeA for payloads whose measurement block is marked by "/M:".
   */
  public static String normalizeM(String raw){
    return unescapeHex(fixPartsM(lowercasePercentEscapes(raw)));
  }

  /**
   * Takes as separator the last of "$", ">", "<", "?" found in the input, so text holding both "$"
   * and "?" splits on "?". The number of parts minus one picks the format: one gives model and
   * identifier, four or more give the six-field layout, and two or three give UNKNOWN_VERSION.
   */
  public final VersionType parseBarcodeFormat() {
    // old barcode format
    String sep = null;
    String[] possibleSeps = new String[]{"$", ">", "<", "?"};
    for (String possible : possibleSeps) {
      if (rawInput.contains(possible)) {
        sep = possible;
      }
    }

    //plain text
    if (sep == null) {
      plainText = rawInput;
      return VersionType.PLAIN_TEXT;
    }

    // The backslash makes the separator a regex literal; split drops trailing empty fields, so
    // "a$b$" gives two parts and is read as the one-separator format.
    String[] parts = rawInput.split("\\" + sep);
    int len = parts.length - 1;

    // old barcode v1
    if (len == 1) {
      model = parts[0].toString();
      identifier = parts[1].toString();
      return VersionType.BARCODE_VERSION1;
    }

    // barcode v2
    if (len >= 4) {
      // With exactly five parts the read of parts[5] throws; the catch leaves extraData unset
      // while the five earlier fields keep their values.
      try {
        versionCode = parts[0];
        identifier = parts[1];
        serial = parts[2];
        sequence = parts[3];
        operator = parts[4];
        extraData = parts[5];


      } catch (ArrayIndexOutOfBoundsException e) {
      }
      return VersionType.BARCODE_VERSION2;
    }

    return VersionType.UNKNOWN_VERSION;
  }

  /**
   * Reads the measurement code from the second ";"-field, builds the matching measurement from the
   * line without carriage returns, parses it and appends it to segments. Classic codes also
   * receive the definitions through setInterLayerContext before parsing; sigma codes do not. A
   * line with no ";" or a non-numeric code throws; otherwise the result is true. Example: a line
   * whose second field is "52" maps to sigmaEarthBond and a PatStep68B.
   */
  public boolean addSegment(String segment, int version, AutotestDefinitions definitions) {
    // Split happens before "\r" is stripped, so a line of exactly two fields ending in "\r"
    // carries it into the code field and fails to parse.
    String[] params = segment.split(";");
    String item = segment.replace("\r", "");
    AbstractMeasurement measurement;

    //измерения
    MeasurementType type = MeasurementType.fromCode(Integer.parseInt(params[1]));

    switch (type) {
      case Voltage:
        measurement = new VoltageFrequencyItem(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case RCD:
        measurement = new MultiPhaseMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case Insulation:
        measurement = new ResistanceLoopMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case ClampCurrent:
        measurement = new CurrentThreePhaseMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case SubstituteLeakage:
        measurement = new CurrentFaultMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case EarthBond:
        measurement = new ResistanceMeasurement(item);
        measurement.setInterLayerContext(definitions);
        // V33 payloads use their own earth bond layout
        if (rawInput.startsWith("V33")) {
          // The break here skips the standard parseMeasurement below, so a V33 earth bond line is
          // parsed by parseAlternate alone.
          measurement.parseAlternate();
          break;
        }
        measurement.parseMeasurement();
        break;
      case Polarity:
        measurement = new PolarityMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case Visual:
        measurement = new VisualResultItem(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case Functional:
        measurement = new PolarityStatusMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case DifLeak:
        measurement = new CurrentTwoPhaseMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case TouchLeak:
        measurement = new CurrentSimpleMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case LoadPwr:
        measurement = new PowerMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case Socket:
        measurement = new SocketFaultMeasurement(item);
        measurement.setInterLayerContext(definitions);
        measurement.parseMeasurement();
        break;
      case sigmaVisual:
        measurement = new StatusInfo(item);
        measurement.parseMeasurement();
        break;
      case sigmaEarthBond:
        measurement = new PatStep68B(item);
        measurement.parseMeasurement();
        break;
      case sigmaInsulation:
        measurement = new PatStep69(item);
        measurement.parseMeasurement();
        break;
      case sigmaSubLeakage:
        measurement = new PatStep76(item);
        measurement.parseMeasurement();
        break;
      case sigma_LEAKAGE:
        measurement = new PatStep75(item);
        measurement.parseMeasurement();
        break;
      case sigma_TOUCHLEAK:
        measurement = new PatStep74(item);
        measurement.parseMeasurement();
        break;
      case sigma_POLARITY:
        measurement = new PatStatusStep(item);
        measurement.parseMeasurement();
        break;
      case sigma_POWER:
        measurement = new PatPowerStep(item);
        measurement.parseMeasurement();
        break;
      case sigma_CLAMP_CURRENT:
        measurement = new PatStep78(item);
        measurement.parseMeasurement();
        break;
      case sigma_EARTH_BOND1:
        measurement = new PatStep68A(item);
        measurement.parseMeasurement();
        break;
      case sigma_RCD:
        measurement = new PatMultiStep(item);
        measurement.parseMeasurement();
        break;
      case sigma_INSULATION_SONDE:
        measurement = new PatStep70(item);
        measurement.parseMeasurement();
        break;
      case sigma_SUBSTITUTE_LEAKAGE_SONDE:
        measurement = new PatStep77(item);
        measurement.parseMeasurement();
        break;
      case sigma_FUNCTIONAL_TEST1:
        measurement = new PatStep67(item);
        measurement.parseMeasurement();
        break;
      case sigma_RPE:
        // The number passed here is the only argument that differs among the five PatStepRouted
        // cases, so it must stay paired with its enum constant.
        measurement = new PatStepRouted(item, 107);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_LN_PE:
        measurement = new PatStepRouted(item, 102);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_W_PE:
        measurement = new PatStepRouted(item, 109);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_LN_W:
        measurement = new PatStepRouted(item, 101);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_LN_P:
        measurement = new PatStepRouted(item, 104);
        measurement.parseMeasurement();
        break;
      case sigma_I_LEAK_W:
        measurement = new PatStep98(item, 98);
        measurement.parseMeasurement();
        break;
      case sigma_I_DIFF:
        measurement = new PatStep99(item, 99);
        measurement.parseMeasurement();
        break;
      case sigma_I_TOUCH:
        measurement = new PatStep100(item, 100);
        measurement.parseMeasurement();
        break;
      case sigma_U_NO_LOAD:
        measurement = new VoltageReport(item);
        measurement.parseMeasurement();
        break;
      case sigma_CURRENT:
        measurement = new PatStepVariable(item, 103);
        measurement.parseMeasurement();
        break;
      case sigma_FUNCTIONAL_TEST2:
        measurement = new PatStep108(item);
        measurement.parseMeasurement();
        break;
      default:
        measurement = new NotRecognizedMeasurement(item);
        measurement.parseMeasurement();
        break;
    }
    // Unrecognized lines are appended too, so each line that reaches this point adds one entry.
    segments.add(measurement);
    return true;
  }

  /**
   * Used for version 54. It appends "+" and the suffix to the line before parsing, and gives each
   * sigma measurement the step list through setDataList. Classic codes have no case here and fall
   * to NotRecognizedMeasurement. Example: line "S;57;1" with suffix "abc" is parsed as
   * "S;57;1+abc" by a PatStep74.
   */
  public final boolean addListSegment(String segment, String suffix, List def) {
    String[] params = segment.split(";");
    String item = segment.replace("\r", "") + "+" + suffix;
    AbstractMeasurement measurement;
    MeasurementType type = MeasurementType.fromCode(Integer.parseInt(params[1]));

    // only sigma measurements receive the step definitions
    switch (type){
      case sigmaVisual:
        measurement = new StatusInfo(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigmaEarthBond:
        measurement = new PatStep68B(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigmaInsulation:
        measurement = new PatStep69(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigmaSubLeakage:
        measurement = new PatStep76(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_LEAKAGE:
        measurement = new PatStep75(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_TOUCHLEAK:
        measurement = new PatStep74(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_POLARITY:
        measurement = new PatStatusStep(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_POWER:
        measurement = new PatPowerStep(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_CLAMP_CURRENT:
        measurement = new PatStep78(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_EARTH_BOND1:
        measurement = new PatStep68A(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_RCD:
        measurement = new PatMultiStep(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_INSULATION_SONDE:
        measurement = new PatStep70(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_SUBSTITUTE_LEAKAGE_SONDE:
        measurement = new PatStep77(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_FUNCTIONAL_TEST1:
        measurement = new PatStep67(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_RPE:  // RPE
        measurement = new PatStepRouted(item, 107);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_LN_PE: // RISO L-PE
        measurement = new PatStepRouted(item, 102);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_W_PE:  // RISO
        measurement = new PatStepRouted(item, 109);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_LN_W: // RISO L-W
        measurement = new PatStepRouted(item, 101);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_RISO_LN_P:
        measurement = new PatStepRouted(item, 104);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_I_LEAK_W:
        measurement = new PatStep98(item, 98);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_I_DIFF:
        measurement = new PatStep99(item, 99);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_I_TOUCH:
        measurement = new PatStep100(item, 100);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_U_NO_LOAD:// VOLTAGE 157
        measurement = new VoltageReport(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_CURRENT:// CURRENT 158
        measurement = new PatStepVariable(item, 103);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;
      case sigma_FUNCTIONAL_TEST2:
        measurement = new PatStep108(item);
        measurement.setDataList(def);
        measurement.parseMeasurement();
        break;

      // Unrecognized lines get the suffixed text but no step list.
      default:
        measurement = new NotRecognizedMeasurement(item);
        measurement.parseMeasurement();
        break;
    }

    segments.add(measurement);

    return true;

  }

  public final VersionType parseVersion(int version, AutotestDefinitions definitions) {
    String[] input = new String[0];
    switch (version) {
      case 1:
        input = rawInput.split("\\n");
        break;
        case 2:
        input = normalizeA(rawInput).split("\\n");
        break;

      case 31:
        input = normalizeM(rawInput).split("\\n");
        break;
      case 32:
        input = normalizeA(rawInput).split("\\n");
        break;
      case 34:
        input = normalizeM(rawInput).split("\\n");
        break;
      case 42:
      case 54:
        input = normalizeA(rawInput).split("\\n");
        break;

    }


    // plain text
    int len = input.length - 1;
    // A single line means no structure was found, which includes normalization failing to match
    // and returning an empty string.
    if (len == 0) {
      plainText = rawInput;
      return VersionType.PLAIN_TEXT;
    }


    // parse info

    String[] header = input[1].split(";", -1);
    // The header split keeps trailing empty fields through its -1 limit, so positions stay fixed
    // when the last fields are blank; fields 0 to 4 share one layout across versions.
    versionCode = header[0];
    identifier = header[1];
    serial = header[2];
    operator = header[3];
    location = header[4];
    // Versions 31, 32 and 34 carry model, date and sequence in header fields 5, 6 and 7 and have
    // no separate status field, so the status code is fixed at "1".
    if (version == 31|| version == 32 || version == 34) {
      model = header[5];
      measurementCode = "1";
      sequence = header[7];

      // Label and note are optional for version 32: nine fields give a label, ten also give a
      // note.
      if(version==32 && header.length>8)
      {
        if (header.length > 9) note=header[9];
        label=header[8];
      }

    } else {
      String[] modelIn = null;

      modelIn = input[2].split(";");

      model = modelIn[1];
      if(version == 54) {
        payload = modelIn[2];
        measurementCode = modelIn[3].replace("\r", "");
        // For version 54, label and note sit in header fields 5 and 6 and are read only when a
        // seventh field exists.
        if (header.length > 6) {
          note = header[6];
          label = header[5];
        }
      }
      else {
        measurementCode = modelIn[2].replace("\r", "");
      }
    }


    // Non-numeric status text throws NumberFormatException, which the constructor turns into a
    // null versionType.
    resultType = AbstractMeasurement.statusFromCode(Integer.parseInt(measurementCode));

    String date;
    if (version == 31 || version == 32 || version == 34) {
      date = header[6];
      // versionCode here is header field 0, so for "V34/42:..." the body's first field "42"
      // selects the custom autotest built from the raw text split on "/".
      if((version == 31 || version == 34) && versionCode.equals("42")){

        String[] parts = rawInput.split("/");
        if(definitions!=null) {
          StringBuilder s = AutotestResultsFragment.buildCustomAutotest(parts,definitions);
          source = "custom";
          content = s.toString();
        }
      }
      if(version==32){
        String[] tempStr = input[2].split("\\+", -1);
        source = tempStr[0].substring(2);
        content = tempStr[1];
        return VersionType.QRCODE_VER32_NEW_TO_SERVICE;
      }

    } else {
      // The date line must start with a "D" field in either case; otherwise the result is
      // UNKNOWN_VERSION, with header and model fields already set.
      String[] dateSplit = input[3].split(";");
      if (!dateSplit[0].equalsIgnoreCase("D")) {
        return VersionType.UNKNOWN_VERSION;
      }

      date = dateSplit[1];
      sequence = dateSplit[2].replace("\r", "");
    }

    // Expects two-digit day, month, hour and minute around a four-digit year with no separators;
    // the display format follows the default locale.
    DateFormat parseFormat = new SimpleDateFormat("ddMMyyyyHHmm");
    DateFormat displayFormat = DateFormat.getDateTimeInstance();
    Date dateToDisplay = null;
    try {
      dateToDisplay = parseFormat.parse(date);

    } catch (ParseException e) {
      e.printStackTrace();
    }
    if (dateToDisplay != null) {
      formattedDate = displayFormat.format(dateToDisplay);
    } else {
      // A single space, not the empty default, marks a date that was present but could not be
      // parsed.
      formattedDate = " ";
    }

    List def = new ArrayList<>();
    // Only version 54 seeds the step list with StepTemplates defaults; for other versions the list
    // is not used.
    if (version == 54) StepTemplates.addDefaults(def);

    // Measurements are parsed only when definitions were given; with null definitions the header
    // fields are filled but segments stay as they were.
    if (definitions != null) {
      // Starting at index 4 skips the prefix, header, model and date lines; since len is the array
      // length minus one, the loop includes the last line.
      for (int i = 4; i <= len; i++) {

        if (version == 54)
          addListSegment(input[i], payload, def);
        else
          addSegment(input[i], version, definitions);

      }
    }
    // Version 42 chooses between the V33 and V3 result types from the raw prefix and builds
    // content from the collected segments, so it must follow the loop above; it sets the field as
    // well as returning it.
    if (version == 42) {
      StringBuilder s = new StringBuilder();
      if(rawInput.startsWith("V33")){
        versionType = VersionType.QRCODE_VER33;
      }else {
        versionType = VersionType.QRCODE_VER3;
      }
      AutotestResultsFragment.buildAutotest(segments.getMeasurements(), s, definitions);
      source = "custom";
      content = s.toString();

      return versionType;

    }
    // Version 54 passes the payload field through unchanged as content.
    if (version == 54) {
      source = "custom";
      content = payload;
      return VersionType.QRCODE_VER3;
    }
    // Versions 1 and 2 both end at QRCODE_VER1.
    if (version == 31 ) {
      return VersionType.QRCODE_VER31;
    }else if(version == 32 ){
      return VersionType.QRCODE_VER32_NEW_TO_SERVICE;
    }
    else if (version ==34) {
      return VersionType.QRCODE_VER34;
    } else {
      return VersionType.QRCODE_VER1;
    }
  }

  /**
   * allValues returns a new array in declaration order on each call.
   */
  public enum VersionType {

    UNKNOWN_VERSION,
    PLAIN_TEXT,
    BARCODE_VERSION1,
    BARCODE_VERSION2,
    QRCODE_VER1,
    QRCODE_VER3,
    QRCODE_VER31,
    QRCODE_VER32_NEW_TO_SERVICE,
    QRCODE_VER33,
    QRCODE_VER34;


    public static VersionType[] allValues() {
      return new VersionType[]{UNKNOWN_VERSION, PLAIN_TEXT, BARCODE_VERSION1, BARCODE_VERSION2, QRCODE_VER1, QRCODE_VER3, QRCODE_VER31,QRCODE_VER32_NEW_TO_SERVICE,QRCODE_VER33, QRCODE_VER34};
    }
  }

  /**
   * Maps the numeric code in a segment's second field to a measurement kind: codes from 1 to 19
   * for the classic kinds, and from 51 to 65 and 150 to 160 for the sigma kinds. Codes must stay
   * unique, since fromCode returns the first match.
   */
  public enum MeasurementType {

    Voltage(1),
    RCD(4),
    Insulation(5),
    ClampCurrent(8),
    SubstituteLeakage(9),
    EarthBond(10),
    Polarity(11),
    Visual(12),
    Functional(13),
    DifLeak(15),
    TouchLeak(16),
    LoadPwr(17),
    Socket(19),

    sigmaVisual(51),
    sigmaEarthBond(52),
    sigmaInsulation(53),
    sigmaSubLeakage(54),
    sigma_LEAKAGE(56),
    sigma_TOUCHLEAK(57),
    sigma_POLARITY(58),
    sigma_POWER(59),
    sigma_CLAMP_CURRENT(60),
    sigma_EARTH_BOND1(61),
    sigma_RCD(62),
    sigma_INSULATION_SONDE(63),
    sigma_SUBSTITUTE_LEAKAGE_SONDE(64),
    sigma_FUNCTIONAL_TEST1(65),
    sigma_RPE(160),
    sigma_RISO_LN_PE(150),
    sigma_RISO_W_PE(151),
    sigma_RISO_LN_W(152),
    sigma_RISO_LN_P(153),
    sigma_I_LEAK_W(154),
    sigma_I_DIFF(155),
    sigma_I_TOUCH(156),
    sigma_U_NO_LOAD(157),
    sigma_CURRENT(158),
    sigma_FUNCTIONAL_TEST2(159),
    /**
     * Returned by fromCode for any code not listed; neither switch names it, so it always reaches
     * the default branch.
     */
    unknown_measurement(1234);
    public int code;

    MeasurementType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Linear scan of values(); for example 10 returns EarthBond, while 55, which no constant
     * holds, returns unknown_measurement.
     */
    public static MeasurementType fromCode(int code) {
      for (MeasurementType type : values()) {
        if (type.getCode() == code) {
          return type;
        }
      }
      return unknown_measurement;
    }



    /**
     * Fresh array on each call with every constant in declaration order, including
     * unknown_measurement.
     */
    public static MeasurementType[] allValues() {
      return new MeasurementType[]{Voltage, RCD, Insulation, ClampCurrent, SubstituteLeakage, EarthBond, Polarity, Visual, Functional, DifLeak, TouchLeak, LoadPwr, Socket,
              sigmaVisual,sigmaEarthBond,sigmaInsulation,sigmaSubLeakage, sigma_LEAKAGE, sigma_TOUCHLEAK,sigma_POLARITY, sigma_POWER, sigma_CLAMP_CURRENT, sigma_EARTH_BOND1,sigma_RCD,sigma_INSULATION_SONDE,
              sigma_SUBSTITUTE_LEAKAGE_SONDE, sigma_FUNCTIONAL_TEST1,sigma_RPE, sigma_RISO_LN_PE, sigma_RISO_W_PE,sigma_RISO_LN_W, sigma_RISO_LN_P, sigma_I_LEAK_W, sigma_I_DIFF, sigma_I_TOUCH, sigma_U_NO_LOAD, sigma_CURRENT,sigma_FUNCTIONAL_TEST2,
              unknown_measurement};
    }

  }

}
