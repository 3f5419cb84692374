package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a String. */
public final class StringResponseConverter implements Converter {

    /** Singleton instance */
    public static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public String convert(ResponseBody value) throws IOException {
        // The text is returned as is, with no trimming or checks.
        return value.string();
    }
}
