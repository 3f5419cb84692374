package codec;

/**
 * Code and text of the socket fault result (result 385): the instrument record carries the text,
 * the project stores the code, the result views show the text again.
 * The table between the instrument's texts and the codes is not part of the app's sources, so
 * values pass through unchanged.
 */
public final class ValueCodec {

    private ValueCodec() {
    }

    /**
     * Instrument text to stored code.
     */
    public static String encode(String text) {
        return text;
    }

    /**
     * Stored code to display text.
     */
    public static String decode(String code) {
        return code;
    }

    /**
     * Code of a result segment field to display text; the same mapping as decode.
     */
    public static String convert(String code) {
        return decode(code);
    }
}
