package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as an Integer primitive (using parseInt). */
public final class IntegerResponseConverter implements k_2 {

    /** Singleton instance */
    public static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Integer convert(k0_2 value) {
        // Text outside the int range, or not a number, throws NumberFormatException.
        return Integer.parseInt(value.m());
    }
}
