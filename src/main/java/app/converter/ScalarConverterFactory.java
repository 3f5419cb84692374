/*
 * Picks a converter for each scalar type so Retrofit can send and receive plain text values:
 * String and the eight primitive types, each with its boxed form. Every accepted request type
 * shares one converter that writes the value's text form, while each response type gets its own
 * singleton that parses the body text. Any other type gets null.
 */
package app.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A converter which uses a scalar's {@link Object Object.toString()} for a request body
 * and responds to a scalar as a String to be parsed by the appropriate valueOf method.
 */
public final class ScalarConverterFactory extends Converter.Factory {
    /** Create a scalar converter. */
    public static ScalarConverterFactory create() {
        return new ScalarConverterFactory();
    }

    @Override
    public Converter requestBodyConverter(Type type, Annotation[] annotations, Annotation[] annotations1, Retrofit retrofit) {
        // Types are compared by identity with their Class objects, so a parameterized or generic
        // type never matches and falls through to null.
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            return ToStringRequestConverter.INSTANCE;
        }
        // Returning null lets Retrofit ask the next registered factory for this type.
        return null;
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
       // String returns the body text unchanged; the numeric converters below throw
       // NumberFormatException on malformed text.
       if (type == String.class) {
            return StringResponseConverter.INSTANCE;
        }
        if (type == Boolean.class || type == boolean.class) {
            return BooleanResponseConverter.INSTANCE;
        }
        if (type == Byte.class || type == byte.class) {
            return ByteResponseConverter.INSTANCE;
        }
        if (type == Character.class || type == char.class) {
            // The Character converter throws IOException unless the body is exactly one character
            // long.
            return CharacterResponseConverter.INSTANCE;
        }
        if (type == Double.class || type == double.class) {
            return DoubleResponseConverter.INSTANCE;
        }
        if (type == Float.class || type == float.class) {
            return FloatResponseConverter.INSTANCE;
        }
        if (type == Integer.class || type == int.class) {
            return IntegerResponseConverter.INSTANCE;
        }
        if (type == Long.class || type == long.class) {
            return LongResponseConverter.INSTANCE;
        }
        if (type == Short.class || type == short.class) {
            return ShortResponseConverter.INSTANCE;
        }

        // No match: null, so Retrofit tries other factories.
        return null;
    }
}
