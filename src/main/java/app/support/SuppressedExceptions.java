/*
 * Attaches one throwable to another as suppressed through reflection, making the call only when
 * Throwable exposes a matching public method. SuppressedMethods looks the methods up once in its
 * static initializer. addSuppressed reads the cached Method and does nothing when it is null.
 */
package app.support;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class SuppressedExceptions {

    // Calls Throwable.addSuppressed through reflection when the platform provides it.
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Null arguments fail the Intrinsics checks. Any throwable from those checks or from
        // invoke, which wraps the target's exceptions in InvocationTargetException, is rethrown
        // unchanged.
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method addSuppressedMethod = SuppressedMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is unchecked, so a checked exception leaves
        // without a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    public static final class SuppressedMethods {

        public static final SuppressedMethods INSTANCE = new SuppressedMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            Method addMethod = null;
            // Only an addSuppressed with exactly one Throwable parameter qualifies, and the first
            // match wins.
            for (Method candidate : methods) {
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addMethod = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = addMethod;
            Method getMethod = null;
            // getSuppressed is matched by name alone; its parameters are not checked.
            for (Method candidate : methods) {
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    getMethod = candidate;
                    break;
                }
            }
            getSuppressedMethod = getMethod;
        }
    }
}
