/*
 * An exception thrown when a fragment's retain-instance setting is set; the message names the
 * fragment.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class RetainInstanceSetException extends RetainInstanceException {
    public RetainInstanceSetException(Fragment fragment) {
        super(fragment, "Attempting to set retain instance for fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
