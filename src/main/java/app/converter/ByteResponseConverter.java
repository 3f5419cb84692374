package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Byte primitive (using parseByte). */
public final class ByteResponseConverter implements Converter {

    /** Singleton instance */
    public static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Byte convert(ResponseBody value) throws IOException {
        // Text outside -128 to 127, or not a number, throws NumberFormatException.
        return Byte.parseByte(value.string());
    }
}
