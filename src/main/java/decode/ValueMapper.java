/*
 * Turns a string of digits into GS1 element strings by reading an application identifier from the
 * front, looking up its field rule, cutting off that field and repeating on the rest. map tries
 * identifier lengths in order: two digits, three digits, three digits plus a decimal-position
 * digit, then four digits. The four static tables are filled once in the static initializer and
 * only read afterwards. process chooses processFixed or processVariable from the rule's flag, and
 * both of them call map again on what is left, so each field adds one level of recursion until the
 * input is used up.
 */
package decode;

import java.util.HashMap;
import java.util.Map;

import com.google.zxing.NotFoundException;

/**
 * Splits the decoded general-purpose digits into GS1 application identifier fields, written as
 * "(AI)value". Fixed-length fields take exactly their length; variable-length fields take up to
 * their maximum.
 */
final class ValueMapper {

  /**
   * Each key is the identifier's digits as a string, and each value is a two-element rule built by
   * fixed or variable.
   */
  private static final Map<String, int[]> TWO_DIGIT = new HashMap<>();
  private static final Map<String, int[]> THREE_DIGIT = new HashMap<>();
  /**
   * These entries are keyed by only the first three digits. The fourth digit still becomes part of
   * the identifier text, but it is not part of the key.
   */
  private static final Map<String, int[]> THREE_DIGIT_PLUS_DIGIT = new HashMap<>();
  private static final Map<String, int[]> FOUR_DIGIT = new HashMap<>();

  /** {0, length} for a fixed field, {1, maximum length} for a variable one. */
  private static int[] fixed(int length) {
    return new int[] {0, length};
  }

  private static int[] variable(int length) {
    return new int[] {1, length};
  }

  static {
    TWO_DIGIT.put("00", fixed(18));
    TWO_DIGIT.put("01", fixed(14));
    TWO_DIGIT.put("02", fixed(14));
    TWO_DIGIT.put("10", variable(20));
    TWO_DIGIT.put("11", fixed(6));
    TWO_DIGIT.put("12", fixed(6));
    TWO_DIGIT.put("13", fixed(6));
    TWO_DIGIT.put("15", fixed(6));
    TWO_DIGIT.put("16", fixed(6));
    TWO_DIGIT.put("17", fixed(6));
    TWO_DIGIT.put("20", fixed(2));
    TWO_DIGIT.put("21", variable(20));
    TWO_DIGIT.put("22", variable(29));
    TWO_DIGIT.put("30", variable(8));
    TWO_DIGIT.put("37", variable(8));
    // Identifiers 90 through 99 all get the same rule, each with its own array.
    for (int i = 90; i <= 99; i++) {
      TWO_DIGIT.put(String.valueOf(i), variable(30));
    }

    THREE_DIGIT.put("235", variable(28));
    THREE_DIGIT.put("240", variable(30));
    THREE_DIGIT.put("241", variable(30));
    THREE_DIGIT.put("242", variable(6));
    THREE_DIGIT.put("243", variable(20));
    THREE_DIGIT.put("250", variable(30));
    THREE_DIGIT.put("251", variable(30));
    THREE_DIGIT.put("253", variable(30));
    THREE_DIGIT.put("254", variable(20));
    THREE_DIGIT.put("255", variable(25));
    THREE_DIGIT.put("400", variable(30));
    THREE_DIGIT.put("401", variable(30));
    THREE_DIGIT.put("402", fixed(17));
    THREE_DIGIT.put("403", variable(30));
    THREE_DIGIT.put("410", fixed(13));
    THREE_DIGIT.put("411", fixed(13));
    THREE_DIGIT.put("412", fixed(13));
    THREE_DIGIT.put("413", fixed(13));
    THREE_DIGIT.put("414", fixed(13));
    THREE_DIGIT.put("415", fixed(13));
    THREE_DIGIT.put("416", fixed(13));
    THREE_DIGIT.put("417", fixed(13));
    THREE_DIGIT.put("420", variable(20));
    THREE_DIGIT.put("421", variable(15));
    THREE_DIGIT.put("422", fixed(3));
    THREE_DIGIT.put("423", variable(15));
    THREE_DIGIT.put("424", fixed(3));
    THREE_DIGIT.put("425", variable(15));
    THREE_DIGIT.put("426", fixed(3));
    THREE_DIGIT.put("427", variable(3));
    THREE_DIGIT.put("710", variable(20));
    THREE_DIGIT.put("711", variable(20));
    THREE_DIGIT.put("712", variable(20));
    THREE_DIGIT.put("713", variable(20));
    THREE_DIGIT.put("714", variable(20));
    THREE_DIGIT.put("715", variable(20));

    // Registers 310 to 316, 320 to 337, 340 to 357 and 360 to 369. Each becomes a four-character
    // identifier with six data digits; for example, "3102000500" misses the two- and three-digit
    // tables and becomes "(3102)000500".
    for (int i = 310; i <= 316; i++) {
      THREE_DIGIT_PLUS_DIGIT.put(String.valueOf(i), fixed(6));
    }
    for (int i = 320; i <= 337; i++) {
      THREE_DIGIT_PLUS_DIGIT.put(String.valueOf(i), fixed(6));
    }
    for (int i = 340; i <= 357; i++) {
      THREE_DIGIT_PLUS_DIGIT.put(String.valueOf(i), fixed(6));
    }
    for (int i = 360; i <= 369; i++) {
      THREE_DIGIT_PLUS_DIGIT.put(String.valueOf(i), fixed(6));
    }
    THREE_DIGIT_PLUS_DIGIT.put("390", variable(15));
    THREE_DIGIT_PLUS_DIGIT.put("391", variable(18));
    THREE_DIGIT_PLUS_DIGIT.put("392", variable(15));
    THREE_DIGIT_PLUS_DIGIT.put("393", variable(18));
    THREE_DIGIT_PLUS_DIGIT.put("394", fixed(4));
    THREE_DIGIT_PLUS_DIGIT.put("395", fixed(6));
    THREE_DIGIT_PLUS_DIGIT.put("703", variable(30));
    THREE_DIGIT_PLUS_DIGIT.put("723", variable(30));

    FOUR_DIGIT.put("4300", variable(35));
    FOUR_DIGIT.put("4301", variable(35));
    FOUR_DIGIT.put("4302", variable(70));
    FOUR_DIGIT.put("4303", variable(70));
    FOUR_DIGIT.put("4304", variable(70));
    FOUR_DIGIT.put("4305", variable(70));
    FOUR_DIGIT.put("4306", variable(70));
    FOUR_DIGIT.put("4307", fixed(2));
    FOUR_DIGIT.put("4308", variable(30));
    FOUR_DIGIT.put("4309", fixed(20));
    FOUR_DIGIT.put("4310", variable(35));
    FOUR_DIGIT.put("4311", variable(35));
    FOUR_DIGIT.put("4312", variable(70));
    FOUR_DIGIT.put("4313", variable(70));
    FOUR_DIGIT.put("4314", variable(70));
    FOUR_DIGIT.put("4315", variable(70));
    FOUR_DIGIT.put("4316", variable(70));
    FOUR_DIGIT.put("4317", fixed(2));
    FOUR_DIGIT.put("4318", variable(20));
    FOUR_DIGIT.put("4319", variable(30));
    FOUR_DIGIT.put("4320", variable(35));
    FOUR_DIGIT.put("4321", fixed(1));
    FOUR_DIGIT.put("4322", fixed(1));
    FOUR_DIGIT.put("4323", fixed(1));
    FOUR_DIGIT.put("4324", fixed(10));
    FOUR_DIGIT.put("4325", fixed(10));
    FOUR_DIGIT.put("4326", fixed(6));
    FOUR_DIGIT.put("7001", fixed(13));
    FOUR_DIGIT.put("7002", variable(30));
    FOUR_DIGIT.put("7003", fixed(10));
    FOUR_DIGIT.put("7004", variable(4));
    FOUR_DIGIT.put("7005", variable(12));
    FOUR_DIGIT.put("7006", fixed(6));
    FOUR_DIGIT.put("7007", variable(12));
    FOUR_DIGIT.put("7008", variable(3));
    FOUR_DIGIT.put("7009", variable(10));
    FOUR_DIGIT.put("7010", variable(2));
    FOUR_DIGIT.put("7011", variable(10));
    FOUR_DIGIT.put("7020", variable(20));
    FOUR_DIGIT.put("7021", variable(20));
    FOUR_DIGIT.put("7022", variable(20));
    FOUR_DIGIT.put("7023", variable(30));
    FOUR_DIGIT.put("7040", fixed(4));
    FOUR_DIGIT.put("7240", variable(20));
    FOUR_DIGIT.put("8001", fixed(14));
    FOUR_DIGIT.put("8002", variable(20));
    FOUR_DIGIT.put("8003", variable(30));
    FOUR_DIGIT.put("8004", variable(30));
    FOUR_DIGIT.put("8005", fixed(6));
    FOUR_DIGIT.put("8006", fixed(18));
    FOUR_DIGIT.put("8007", variable(34));
    FOUR_DIGIT.put("8008", variable(12));
    FOUR_DIGIT.put("8009", variable(50));
    FOUR_DIGIT.put("8010", variable(30));
    FOUR_DIGIT.put("8011", variable(12));
    FOUR_DIGIT.put("8012", variable(20));
    FOUR_DIGIT.put("8013", variable(25));
    FOUR_DIGIT.put("8017", fixed(18));
    FOUR_DIGIT.put("8018", fixed(18));
    FOUR_DIGIT.put("8019", variable(10));
    FOUR_DIGIT.put("8020", variable(25));
    FOUR_DIGIT.put("8026", fixed(18));
    FOUR_DIGIT.put("8100", fixed(6));
    FOUR_DIGIT.put("8101", fixed(10));
    FOUR_DIGIT.put("8102", fixed(2));
    FOUR_DIGIT.put("8110", variable(70));
    FOUR_DIGIT.put("8111", fixed(4));
    FOUR_DIGIT.put("8112", variable(70));
    FOUR_DIGIT.put("8200", variable(70));
  }

  private ValueMapper() {
  }

  /**
   * Empty input gives null. An identifier that is not listed, or a fixed field cut short, throws.
   */
  static String map(String rawInformation) throws NotFoundException {
    // An empty string ends the recursion, because the callers append nothing when map returns
    // null.
    if (rawInformation.isEmpty()) {
      return null;
    }
    // A single leftover digit cannot start an identifier, so it throws instead of returning null.
    // For example, in "112501019" field 11 takes six digits and leaves "9", which throws here.
    if (rawInformation.length() < 2) {
      throw NotFoundException.getNotFoundInstance();
    }
    // Two-digit keys are tried first. No three- or four-digit key here starts with a listed
    // two-digit key, and the three-digit tables share no prefix with the four-digit keys, so the
    // order never hides a listed identifier.
    int[] twoDigit = TWO_DIGIT.get(rawInformation.substring(0, 2));
    if (twoDigit != null) {
      return process(2, twoDigit, rawInformation);
    }
    // Each length check comes before the longer substring is taken, so a short remainder throws
    // NotFoundException rather than StringIndexOutOfBoundsException.
    if (rawInformation.length() < 3) {
      throw NotFoundException.getNotFoundInstance();
    }
    String firstThreeDigits = rawInformation.substring(0, 3);
    int[] threeDigit = THREE_DIGIT.get(firstThreeDigits);
    if (threeDigit != null) {
      return process(3, threeDigit, rawInformation);
    }
    if (rawInformation.length() < 4) {
      throw NotFoundException.getNotFoundInstance();
    }
    // The fourth digit of these identifiers is a decimal point position, so it belongs to the AI.
    int[] threeDigitPlusDigit = THREE_DIGIT_PLUS_DIGIT.get(firstThreeDigits);
    if (threeDigitPlusDigit != null) {
      return process(4, threeDigitPlusDigit, rawInformation);
    }
    int[] fourDigit = FOUR_DIGIT.get(rawInformation.substring(0, 4));
    if (fourDigit != null) {
      return process(4, fourDigit, rawInformation);
    }
    // A prefix that no table lists, such as input starting with "1800", fails the whole decode,
    // including fields that outer calls have already cut off.
    throw NotFoundException.getNotFoundInstance();
  }

  private static String process(int aiSize, int[] dataLength, String rawInformation)
      throws NotFoundException {
    // A flag of 1 means variable length. Any other flag value is treated as a fixed length.
    return dataLength[0] == 1
        ? processVariable(aiSize, dataLength[1], rawInformation)
        : processFixed(aiSize, dataLength[1], rawInformation);
  }

  private static String processFixed(int aiSize, int fieldSize, String rawInformation)
      throws NotFoundException {
    if (rawInformation.length() < aiSize) {
      throw NotFoundException.getNotFoundInstance();
    }
    String ai = rawInformation.substring(0, aiSize);
    // A fixed field needs all of its digits. "1125010" has only five digits after identifier 11
    // and throws, while "11250101" gives "(11)250101".
    if (rawInformation.length() < aiSize + fieldSize) {
      throw NotFoundException.getNotFoundInstance();
    }
    String field = rawInformation.substring(aiSize, aiSize + fieldSize);
    String remaining = rawInformation.substring(aiSize + fieldSize);
    String result = '(' + ai + ')' + field;
    // The rest is mapped recursively, so consecutive fields are joined together. For example,
    // "1125010117250101" gives "(11)250101(17)250101".
    String parsedAI = map(remaining);
    return parsedAI == null ? result : result + parsedAI;
  }

  private static String processVariable(int aiSize, int variableFieldSize, String rawInformation)
      throws NotFoundException {
    String ai = rawInformation.substring(0, aiSize);
    // A variable field takes every remaining digit up to its maximum, since no field separator is
    // seen here. "10123" gives "(10)123". With more than 20 digits after identifier 10, the 21st
    // digit starts a new identifier.
    int maxSize = Math.min(rawInformation.length(), aiSize + variableFieldSize);
    String field = rawInformation.substring(aiSize, maxSize);
    String remaining = rawInformation.substring(maxSize);
    String result = '(' + ai + ')' + field;
    String parsedAI = map(remaining);
    // The joining works as in processFixed. If anything in the remainder throws, this field is
    // lost as well.
    return parsedAI == null ? result : result + parsedAI;
  }
}
