/*
 * An exception for setting a target fragment with a request code. It stores both in fields and
 * names them, along with the fragment, in its message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class TargetFragmentSetException extends TargetFragmentException {
    public final Fragment targetFragment;
    public final int requestCode;

    public TargetFragmentSetException(Fragment fragment, Fragment targetFragment, int requestCode) {
        super(fragment, "Attempting to set target fragment " + targetFragment + " with request code " + requestCode + " for fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // targetFragment must not be null; the check throws otherwise. The request code can be any
        // int.
        Intrinsics.checkNotNullParameter(targetFragment, "targetFragment");
        this.targetFragment = targetFragment;
        this.requestCode = requestCode;
    }
}
