package app.converter;

import lg.k_2;

import ye.c0_2;
import ye.h0_2;

/** Simple Converter that uses the Object's toString as the request body. */
public final class ToStringRequestConverter implements k_2 {

    /** Singleton instance */
    public static final ToStringRequestConverter INSTANCE = new ToStringRequestConverter();

    /**
     * Every request body is sent as UTF-8 plain text.
     */
    public static final c0_2 MEDIA_TYPE =
            c0_2.e("text/plain; charset=UTF-8");

    @Override
    public h0_2 a(Object value) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return h0_2.c(MEDIA_TYPE, String.valueOf(value));
    }
}
