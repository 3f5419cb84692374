/*
 * Builds an alert dialog with a single OK button whose message is the changelog text formatted
 * with the installed version name, read from the package manager each time createDialog runs. The
 * dialog is returned without being shown, so the caller decides when to show it.
 */
package changelog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import si.melnerix.apat.R;

/**
 * The changelog shown from the settings screen: the installed version under the changelog title.
 */
public class ChangelogDialog {

    public final Activity activity;

    public ChangelogDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog createDialog() {
        // The version stays empty if the package lookup fails, so the message is still formatted,
        // just without a version.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.changelog_title_settings)
                .setMessage(activity.getString(R.string.changelog_text_settings, versionName))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
