/*
 * Shows a single-choice dialog of region names and stores the matching code in the default shared
 * preferences. The code and name arrays are paired by index, so both resources must list the
 * regions in the same order and with the same length. Picking a row saves the code at once,
 * reloads the application's region, closes the dialog and then runs the callback; Cancel does none
 * of these.
 */
package preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.Arrays;

import app.appliance.RegionHelper;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/**
 * The region chooser of the settings screen. The chosen "category:variant" code is stored under
 * "region" and the cached region settings are reloaded; the callback runs only when a region was
 * chosen.
 */
public abstract class WrappedText {

    /**
     * Called only after a region has been saved and reloaded, never on Cancel.
     */
    public interface OnFinishCallback {
        void onFinish();
    }

    public static void selectRegion(final Context context, final OnFinishCallback callback) {
        final String[] codes = context.getResources().getStringArray(R.array.region_codes_settings);
        String[] names = context.getResources().getStringArray(R.array.region_names_settings);
        String current = PreferenceManager.getDefaultSharedPreferences(context).getString("region", RegionHelper.defaultRegion);
        // If the stored code is not in the list, indexOf gives -1 and the dialog opens with no row
        // checked.
        int checked = Arrays.asList(codes).indexOf(current);

        new AlertDialog.Builder(context)
                .setTitle(R.string.region_title_settings)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the new value is stored before the
                        // following steps run.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("region", codes[which])
                                .commit();
                        PatApplication.loadRegion();
                        dialog.dismiss();
                        // A null callback is allowed; the selection is still saved.
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }
}
