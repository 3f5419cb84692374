package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a Byte primitive (using parseByte). */
public final class ByteResponseConverter implements k_2 {

    /** Singleton instance */
    public static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Byte convert(k0_2 value) {
        // Text outside -128 to 127, or not a number, throws NumberFormatException.
        return Byte.parseByte(value.m());
    }
}
