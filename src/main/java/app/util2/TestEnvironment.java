/*
 * Detects a Robolectric run by comparing Build.FINGERPRINT with "robolectric".
 */
package app.util2;

import android.os.Build;

public abstract class TestEnvironment {

    public static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

}
