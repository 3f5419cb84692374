package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a Short primitive (using parseShort). */
public final class ShortResponseConverter implements k_2 {

    /** Singleton instance */
    public static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Short convert(k0_2 value) {
        // Text outside -32768 to 32767, or not a number, throws NumberFormatException.
        return Short.parseShort(value.m());
    }
}
