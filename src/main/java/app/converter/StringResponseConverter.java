package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a String. */
public final class StringResponseConverter implements k_2 {

    /** Singleton instance */
    public static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public String convert(k0_2 value) {
        // The text is returned as is, with no trimming or checks.
        return value.m();
    }
}
