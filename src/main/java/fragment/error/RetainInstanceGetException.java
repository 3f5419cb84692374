package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Raised when a fragment's retain-instance state is read; fragment must not be null.
 */
public final class RetainInstanceGetException extends RetainInstanceException {
    public RetainInstanceGetException(Fragment fragment) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to get retain instance for fragment " + fragment);
    }
}
