package app.converter;

import java.io.IOException;

import retrofit2.Converter;

import okhttp3.ResponseBody;

/** ResponseConverter which converts the body as a Boolean primitive (using parseBoolean). */
public final class BooleanResponseConverter implements Converter {

    /** Singleton instance */
    public static final BooleanResponseConverter INSTANCE = new BooleanResponseConverter();

    @Override
    public Object convert(Object value) throws IOException {
        // Any argument other than a ResponseBody throws ClassCastException.
        return convert((ResponseBody) value);
    }

    public Boolean convert(ResponseBody value) throws IOException {
        // Only "true" in any letter case gives true; every other text gives false and never
        // throws.
        return Boolean.parseBoolean(value.string());
    }
}
