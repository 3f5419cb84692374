package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Character primitive. Expects only a single char. */
public final class CharacterResponseConverter implements Converter {

    /** Singleton instance */
    public static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Character convert(ResponseBody value) throws IOException {
        String str = value.string();
        // Both an empty body and one longer than a single char are rejected. For "ab", the message
        // reports 2.
        if (str.length() != 1) {
            throw new IOException(
                    "Expected body of length 1 for Character conversion but was " + str.length());
        }
        return str.charAt(0);
    }
}
