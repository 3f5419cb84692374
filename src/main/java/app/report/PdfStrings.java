package app.report;

/**
 * Text for the report fonts: null becomes empty text, and control characters such as line
 * breaks and tabs become spaces, since a cell or form value is drawn on one line.
 */
public abstract class PdfStrings {

    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(Character.isISOControl(c) ? ' ' : c);
        }
        return sb.toString();
    }
}
