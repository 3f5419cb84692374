/*
 * An abstract base for exceptions about a fragment's target fragment; each subclass supplies its
 * own message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class TargetFragmentException extends FragmentException {
    public TargetFragmentException(Fragment fragment, String message) {
        super(fragment, message);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
