/*
 * An exception for setting a fragment's user visible hint. It keeps the requested value in a field
 * and in its message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class UserVisibleHintException extends FragmentException {
    public final boolean userVisibleHint;

    public UserVisibleHintException(Fragment fragment, boolean userVisibleHint) {
        super(fragment, "Attempting to set user visible hint to " + userVisibleHint + " for fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.userVisibleHint = userVisibleHint;
    }
}
