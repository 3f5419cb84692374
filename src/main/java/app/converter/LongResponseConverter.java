package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Long primitive (using parseLong). */
public final class LongResponseConverter implements Converter {

    /** Singleton instance */
    public static final LongResponseConverter INSTANCE = new LongResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Long convert(ResponseBody value) throws IOException {
        // Text outside the long range, or not a number, throws NumberFormatException.
        return Long.parseLong(value.string());
    }
}
