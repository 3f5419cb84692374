/*
 * An exception thrown when a fragment's retain-instance setting is read; the message names the
 * fragment.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class RetainInstanceGetException extends RetainInstanceException {
    public RetainInstanceGetException(Fragment fragment) {
        super(fragment, "Attempting to get retain instance for fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
