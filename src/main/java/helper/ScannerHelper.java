package helper;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the scan menu item in step with the locked state of the parameters.
 */
public abstract class ScannerHelper {

    /**
     * Rebuilds the options menu of the activity, so the scan icon shows whether scanning is
     * allowed now. Does nothing for a context that is not an activity.
     */
    public static void refreshState(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).invalidateOptionsMenu();
        }
    }
}
