/*
 * An exception thrown when a fragment's target fragment is read; the message names the fragment.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class TargetFragmentGetException extends TargetFragmentException {
    public TargetFragmentGetException(Fragment fragment) {
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
