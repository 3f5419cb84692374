package vb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The shared folder (a tree URI as text) that exported autotests are copied to.
 */
public class ExportPreferences {
    private static final String KEY_EXPORT_LOCATION = "autotest_export_location";

    private final SharedPreferences preferences;

    public ExportPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return the stored location, or null when none was set
     */
    public String getExportLocation() {
        return preferences.getString(KEY_EXPORT_LOCATION, null);
    }

    public void setExportLocation(String location) {
        preferences.edit().putString(KEY_EXPORT_LOCATION, location).apply();
    }
}
