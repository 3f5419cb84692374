/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package app.localization;

public class LocalizationException extends Exception {
    public LocalizationException(String message) {
        super(message);
    }
}
