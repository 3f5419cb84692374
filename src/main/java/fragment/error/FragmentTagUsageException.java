/*
 * An exception for adding a fragment through a <fragment> tag. It keeps the container, which may
 * be null because only the fragment is checked.
 */
package fragment.error;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentTagUsageException extends FragmentException {
    public final ViewGroup container;

    public FragmentTagUsageException(Fragment fragment, ViewGroup container) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container);
        Intrinsics.checkNotNullParameter(fragment, "fragment");

        this.container = container;
    }
}
