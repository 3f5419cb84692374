package app.converter;

import java.io.IOException;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a Character primitive. Expects only a single char. */
public final class CharacterResponseConverter implements k_2 {

    /** Singleton instance */
    public static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

    @Override
    public Object a(Object value) throws IOException {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Character convert(k0_2 value) throws IOException {
        String str = value.m();
        // Both an empty body and one longer than a single char are rejected. For "ab", the message
        // reports 2.
        if (str.length() != 1) {
            throw new IOException(
                    "Expected body of length 1 for Character conversion but was " + str.length());
        }
        return str.charAt(0);
    }
}
