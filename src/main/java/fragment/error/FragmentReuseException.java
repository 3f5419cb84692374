package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Carries the previous ID so handlers can read it without parsing the message.
 */
public final class FragmentReuseException extends FragmentException {
    public final String previousFragmentId;

    public FragmentReuseException(Fragment fragment, String previousFragmentId) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        NullChecks.checkNotNullParameter(previousFragmentId, "previousFragmentId");
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        this.previousFragmentId = previousFragmentId;
    }
}
