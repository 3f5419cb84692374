package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Shared base for the target fragment and request code errors; fragment must not be null.
 */
public abstract class TargetFragmentException extends FragmentException {
    public TargetFragmentException(Fragment fragment, String message) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, message);
    }
}
