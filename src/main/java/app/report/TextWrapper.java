/*
 * Word-wrapping helpers for report text. wrap delegates to wrapText with a space separator and, by
 * default, "\n" and no splitting of long words. wrapText scans the string in windows of wrapLength
 * + 1 characters and breaks at the last separator match in each window, dropping that character.
 * Words longer than the limit are either cut or kept whole. isBlank decides whether the given
 * separator pattern is replaced by a space.
 */
package app.report;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextWrapper {



    /**
     * True for null, empty or whitespace-only input; for example "  " gives true and " a" gives
     * false.
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(cs.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }



    /**
     * Wraps on spaces with "\n" and lets overlong words run past the limit.
     */
    public static String wrap(final String str, final int wrapLength) {
        return wrap(str, wrapLength, null, false);
    }


    public static String wrap(final String str, final int wrapLength, final String newLineStr, final boolean wrapLongWords) {
        return wrapText(str, wrapLength, newLineStr, wrapLongWords, " ");
    }


    public static String wrapText(final String str, int wrapLength, String newLineStr, final boolean wrapLongWords,
                                  final String wrapOn) {
        if (str == null) {
            return null;
        }
        if (newLineStr == null) {
            newLineStr = "\n";
        }
        if (wrapLength < 1) {
            wrapLength = 1;
        }
        // wrapOn is a regular expression, and a blank one falls back to a single space.
        final java.util.regex.Pattern patternToWrapOn = Pattern.compile(isBlank(wrapOn) ? " " : wrapOn);
        final int inputLineLength = str.length();
        int offset = 0;
        final StringBuilder wrappedLine = new StringBuilder(inputLineLength + 32);

        while (offset < inputLineLength) {
            int spaceToWrapAt = -1;
            // A window of wrapLength + 1 characters lets a separator sitting just after a
            // full-length line be found.
            Matcher matcher = patternToWrapOn.matcher(str.substring(offset, Math.min(offset + wrapLength + 1, inputLineLength)));
            if (matcher.find()) {
                // A match at the window start is consumed, so separators are dropped from line
                // starts.
                if (matcher.start() == 0) {
                    offset += matcher.end();
                    continue;
                }
                spaceToWrapAt = matcher.start() + offset;
            }

            // only last line without leading spaces is left
            if (inputLineLength - offset <= wrapLength) {
                break;
            }
            // Moves to the last match in the window, giving the longest line that fits. For "aa bb
            // cc" with wrapLength 5, the window "aa bb " breaks at 5, producing "aa bb\ncc".
            while (matcher.find()) {
                spaceToWrapAt = matcher.start() + offset;
            }

            if (spaceToWrapAt >= offset) {
                // normal case
                wrappedLine.append(str.substring(offset, spaceToWrapAt));
                wrappedLine.append(newLineStr);
                // Skips exactly one character past the break point.
                offset = spaceToWrapAt + 1;
            } else {
                // really long word or URL
                if (wrapLongWords) {
                    // wrap really long word one line at a time
                    wrappedLine.append(str.substring(offset, wrapLength + offset));
                    wrappedLine.append(newLineStr);
                    offset += wrapLength;
                } else {
                    // do not wrap really long word, just extend beyond limit
                    matcher = patternToWrapOn.matcher(str.substring(offset + wrapLength));
                    if (matcher.find()) {
                        spaceToWrapAt = matcher.start() + offset + wrapLength;
                    }

                    if (spaceToWrapAt >= 0) {
                        wrappedLine.append(str.substring(offset, spaceToWrapAt));
                        wrappedLine.append(newLineStr);
                        offset = spaceToWrapAt + 1;
                    } else {
                        wrappedLine.append(str.substring(offset));
                        offset = inputLineLength;
                    }
                }
            }
        }

        // Whatever is left in line is short enough to just pass through
        wrappedLine.append(str.substring(offset));

        return wrappedLine.toString();
    }



}
