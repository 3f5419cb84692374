/*
 * Attaches one throwable to another as suppressed. It uses the platform Throwable.addSuppressed
 * when the Android SDK level is at least 19 or cannot be determined, and the inherited fallback
 * otherwise. The SDK level is read once by reflection when SdkVersionHolder is first loaded and is
 * shared by all instances.
 */
package util.compat;

import app.support.SuppressedExceptions;
import kotlin.jvm.internal.Intrinsics;

/** java.lang.Throwable compatibility helpers (Android API 19+). */
public abstract class ThrowableCompat extends SuppressedExceptions {

    /**
     * Both arguments must be non-null; the Kotlin intrinsic checks throw before either path runs.
     * With SDK_INT 18 the superclass path is taken; with 19 or an unknown level,
     * cause.addSuppressed is called.
     */
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    // An unknown SDK version counts as new enough
    public final boolean isSdkAtLeast(int minSdk) {
        // Reads the cached value, so the reflection cost is paid only once.
        Integer sdk = SdkVersionHolder.SDK_INT;
        return sdk == null || sdk >= minSdk;
    }

    public static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        public static final Integer SDK_INT;

        static {
            Integer value = null;
            try {
                // Reflection keeps this class loadable off Android; on a plain JVM the class
                // lookup throws and SDK_INT ends up null.
                Object candidate = Class.forName("android.os.Build$VERSION")
                        .getField("SDK_INT")
                        .get(null);
                if (candidate instanceof Integer) {
                    value = (Integer) candidate;
                }
            } catch (Throwable ignored) {
                value = null;
            }
            if (value == null || value <= 0) {
                // Missing or non-positive values are treated as unknown
                value = null;
            }
            SDK_INT = value;
        }
    }
}
