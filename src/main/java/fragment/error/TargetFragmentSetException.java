package fragment.error;

import androidx.fragment.app.Fragment;

import sd.NullChecks;

/**
 * Keeps the target and request code as fields so handlers need not parse the message. Neither
 * fragment may be null.
 */
public final class TargetFragmentSetException extends TargetFragmentException {
    public final Fragment targetFragment;
    public final int requestCode;

    public TargetFragmentSetException(Fragment fragment, Fragment targetFragment, int requestCode) {
        NullChecks.checkNotNullParameter(fragment, "fragment");
        NullChecks.checkNotNullParameter(targetFragment, "targetFragment");
        super(fragment, "Attempting to set target fragment " + targetFragment + " with request code " + requestCode + " for fragment " + fragment);
        this.targetFragment = targetFragment;
        this.requestCode = requestCode;
    }
}
