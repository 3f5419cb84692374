package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Raised when a fragment's target request code is read; fragment must not be null.
 */
public final class TargetRequestCodeGetException extends TargetFragmentException {
    public TargetRequestCodeGetException(Fragment fragment) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to get target request code from fragment " + fragment);
    }
}
