package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Keeps the requested hint value as a field; fragment must not be null.
 */
public final class UserVisibleHintException extends FragmentException {
    public final boolean userVisibleHint;

    public UserVisibleHintException(Fragment fragment, boolean userVisibleHint) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        super(fragment, "Attempting to set user visible hint to " + userVisibleHint + " for fragment " + fragment);
        this.userVisibleHint = userVisibleHint;
    }
}
