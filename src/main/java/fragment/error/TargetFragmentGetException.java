package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Raised when a fragment's target fragment is read; fragment must not be null.
 */
public final class TargetFragmentGetException extends TargetFragmentException {
    public TargetFragmentGetException(Fragment fragment) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to get target fragment from fragment " + fragment);
    }
}
