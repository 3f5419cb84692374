package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a Double primitive (using parseDouble). */
public final class DoubleResponseConverter implements k_2 {

    /** Singleton instance */
    public static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Double convert(k0_2 value) {
        // Leading and trailing whitespace is ignored; empty or non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(value.m());
    }
}
