package app.converter;

import retrofit2.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Simple Converter that uses the Object's toString as the request body. */
public final class ToStringRequestConverter implements Converter {

    /** Singleton instance */
    public static final ToStringRequestConverter INSTANCE = new ToStringRequestConverter();

    /**
     * Every request body is sent as UTF-8 plain text.
     */
    public static final MediaType MEDIA_TYPE =
            MediaType.get("text/plain; charset=UTF-8");

    @Override
    public RequestBody convert(Object value) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }
}
