package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Shared base for the get and set retain-instance errors; fragment must not be null.
 */
public abstract class RetainInstanceException extends FragmentException {
    public RetainInstanceException(Fragment fragment, String message) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, message);
    }
}
