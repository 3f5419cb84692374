package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Float primitive (using parseFloat). */
public final class FloatResponseConverter implements Converter {

    /** Singleton instance */
    public static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Float convert(ResponseBody value) throws IOException {
        // Leading and trailing whitespace is ignored; empty or non-numeric text throws
        // NumberFormatException.
        return Float.parseFloat(value.string());
    }
}
