/*
 * An exception thrown when a fragment's target request code is read; the message names the
 * fragment.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class TargetRequestCodeGetException extends TargetFragmentException {
    public TargetRequestCodeGetException(Fragment fragment) {
        super(fragment, "Attempting to get target request code from fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
