package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as an Integer primitive (using parseInt). */
public final class IntegerResponseConverter implements Converter {

    /** Singleton instance */
    public static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Integer convert(ResponseBody value) throws IOException {
        // Text outside the int range, or not a number, throws NumberFormatException.
        return Integer.parseInt(value.string());
    }
}
