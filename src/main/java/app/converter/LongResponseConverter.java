package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a Long primitive (using parseLong). */
public final class LongResponseConverter implements k_2 {

    /** Singleton instance */
    public static final LongResponseConverter INSTANCE = new LongResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Long convert(k0_2 value) {
        // Text outside the long range, or not a number, throws NumberFormatException.
        return Long.parseLong(value.m());
    }
}
