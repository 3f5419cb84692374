package instrument.protocol;

import app.util.LogTag;

/**
 * Utility functions for PRINTBUF messages.
 */
public abstract class PrintBufUtils {

    public static final String logTag = LogTag.getLogTag();
    public static boolean enabled = false;

    /**
     * Checks, if the string contains a PRINTBUF instrument command.
     * The command 'PRINTBUF;4;5;' may be preceded by '~READY' lines or other
     * data, and the string ends with CR (0x0d).
     *
     * @param str the string to check
     * @return true if it contains the PrintBuf command, false otherwise
     */
    public static boolean isPrintBuf(String str) {
        if (str.startsWith("PRINTBUF;4;5;") && str.endsWith("\r"))
            return true;
        else if (str.startsWith("~READY\rPRINTBUF;4;5;") &&
                str.endsWith("\r"))
            return true;
        else if (str.startsWith("~READY\r~READY\rPRINTBUF;4;5;") &&
                str.endsWith("\r"))
            return true;
        else if (!(str.contains("PRINTBUF;4;5;") && str.endsWith("\r")))
            return false;
        else
            return true;
    }

    public static String safeExtract (String str) {
        return str == null ? "" : extractPrintBuf(str);
    }

    /**
     * Extracts printbuf data from printbuf string.
     *
     * @param str PrinBuf command or other string
     * @return the same string beginning with PRINTBUF command or empty string, if the string is not
     * PrintBuf instrument command.
     */
    public static String extractPrintBuf(String str) {
        if (str.contains("PRINTBUF;4;5;") && str.endsWith("\r")) {
            return str.substring(str.indexOf("PRINTBUF"));
        } else {
            return "";
        }
    }
}
