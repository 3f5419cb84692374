/*
 * An abstract base for exceptions about a fragment's retain-instance state; subclasses pass in
 * their own message.
 */
package fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class RetainInstanceException extends FragmentException {
    public RetainInstanceException(Fragment fragment, String message) {
        super(fragment, message);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }
}
