package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Short primitive (using parseShort). */
public final class ShortResponseConverter implements Converter {

    /** Singleton instance */
    public static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Short convert(ResponseBody value) throws IOException {
        // Text outside -32768 to 32767, or not a number, throws NumberFormatException.
        return Short.parseShort(value.string());
    }
}
