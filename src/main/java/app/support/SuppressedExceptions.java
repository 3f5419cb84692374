package app.support;

import fd.k_2;

import java.lang.reflect.Method;

import sd.l_2;

public abstract class SuppressedExceptions {

    // Calls Throwable.addSuppressed through reflection when the platform provides it.
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Any throwable from the checks or the reflective call, including
        // InvocationTargetException, is rethrown unchanged, not wrapped.
        try {
            l_2.f(cause, "cause");
            l_2.f(exception, "exception");
            Method addSuppressedMethod = SuppressedMethods.addSuppressedMethod;
            // When Throwable has no addSuppressed, the call does nothing and the exception is not
            // attached anywhere.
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
        throw (T) thrown;
    }

    public static final class SuppressedMethods {

        public static final SuppressedMethods INSTANCE = new SuppressedMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            l_2.c(methods);
            Method addMethod = null;
            for (Method candidate : methods) {
                if (l_2.a(candidate.getName(), "addSuppressed")) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    l_2.e(parameterTypes, "getParameterTypes(...)");
                    if (l_2.a(k_2.B(parameterTypes), Throwable.class)) {
                        addMethod = candidate;
                        // Only the first accepted candidate is kept.
                        break;
                    }
                }
            }
            addSuppressedMethod = addMethod;
            Method getMethod = null;
            // getSuppressed is matched by name alone; its parameters are not checked.
            for (Method candidate : methods) {
                if (l_2.a(candidate.getName(), "getSuppressed")) {
                    getMethod = candidate;
                    break;
                }
            }
            getSuppressedMethod = getMethod;
        }
    }
}
