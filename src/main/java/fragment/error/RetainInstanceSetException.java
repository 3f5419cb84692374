package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Raised when a fragment's retain-instance state is set; fragment must not be null.
 */
public final class RetainInstanceSetException extends RetainInstanceException {
    public RetainInstanceSetException(Fragment fragment) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to set retain instance for fragment " + fragment);
    }
}
