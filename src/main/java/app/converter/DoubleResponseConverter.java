package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Double primitive (using parseDouble). */
public final class DoubleResponseConverter implements Converter {

    /** Singleton instance */
    public static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Double convert(ResponseBody value) throws IOException {
        // Leading and trailing whitespace is ignored; empty or non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(value.string());
    }
}
