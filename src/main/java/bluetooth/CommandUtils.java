package bluetooth;

/**
 * Helpers for the text commands sent to the instrument and for the hex text it sends back.
 */
public abstract class CommandUtils {

    /**
     * Every instrument command ends with a carriage return, as "~PRINT;4;5\r" and the key
     * commands do.
     */
    public static String getCommandSuffix() {
        return "\r";
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first; "0D0A" gives {0x0D, 0x0A}. An odd
     * last digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }
}
