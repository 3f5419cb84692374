package app.converter;

import lg.k_2;

import ye.k0_2;

/** ResponseConverter which converts the body as a Boolean primitive (using parseBoolean). */
public final class BooleanResponseConverter implements k_2 {

    /** Singleton instance */
    public static final BooleanResponseConverter INSTANCE = new BooleanResponseConverter();

    @Override
    public Object a(Object value) {
        // Any argument other than a k0_2 throws ClassCastException.
        return convert((k0_2) value);
    }

    public Boolean convert(k0_2 value) {
        // Only "true" in any letter case gives true; every other text gives false and never
        // throws.
        return Boolean.parseBoolean(value.m());
    }
}
