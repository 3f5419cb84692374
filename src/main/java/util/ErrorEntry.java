package util;

/**
 * One entry of an error list: a code and the text shown for it.
 */
public class ErrorEntry<C, T> {
    public final C code;
    public final T text;

    public ErrorEntry(C code, T text) {
        this.code = code;
        this.text = text;
    }
}
