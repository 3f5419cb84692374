/*
 * Keeps six caption texts for the full label's table, each tied to one key in the
 * SharedPreferences passed in, with a localized string resource as its default. The constructor
 * loads them, and the setters change only this object. save writes all six back, and
 * resetToDefaults stores the resource defaults and reloads them. buildLabel and
 * buildInstrumentLabel construct it from the private 'apat' preferences.
 */
package app.label;

import android.content.Context;
import android.content.SharedPreferences;

import si.melnerix.apat.R;

public class LabelTableSettings {
    /**
     * Fields are public and also reachable through the getters and setters, so both paths read and
     * change the same values.
     */
    public String standardUsedLabel;

    public String getStandardUsedLabel() {
        return standardUsedLabel;
    }

    public String getRetestDateLabel() {
        return retestDateLabel;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public String getCableHereLabel() {
        return cableHereLabel;
    }

    public String cableHereLabel;
    public String retestDateLabel;
    public String statusLabel;
    public String dateLabel;
    public String userLabel;

    /**
     * getString falls back to the resource only when a key is absent; a stored empty string comes
     * back empty, not as the default.
     */
    public LabelTableSettings(SharedPreferences sp, Context context) {
        final String euLongStandardUsedText = sp.getString("eu_long_label_top_table_text", context.getString(R.string.label_standard_used_caption));
        final String euLongRetestDateText = sp.getString("eu_long_label_retest_table_text", context.getString(R.string.label_retest_date_caption));
        final String euLongStatusText = sp.getString("eu_long_label_status_table_text", context.getString(R.string.label_test_status_caption));
        final String euLongUserText = sp.getString("eu_long_label_user_table_text", context.getString(R.string.label_user_caption));
        final String euLongDateText = sp.getString("eu_long_label_date_table_text", context.getString(R.string.label_test_date_caption));
        final String euLongCableText = sp.getString("eu_long_label_cable_here_table_text", context.getString(R.string.label_cable_here_caption));
        standardUsedLabel = euLongStandardUsedText;
        retestDateLabel = euLongRetestDateText;
        statusLabel = euLongStatusText;
        dateLabel = euLongDateText;
        userLabel = euLongUserText;
        cableHereLabel = euLongCableText;

    }

    /**
     * Overwrites all six stored keys with the resource strings, then rereads them into the fields.
     */
    public void resetToDefaults(SharedPreferences sp, Context context) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("eu_long_label_top_table_text", context.getString(R.string.label_standard_used_caption));
        editor.putString("eu_long_label_retest_table_text", context.getString(R.string.label_retest_date_caption));
        editor.putString("eu_long_label_status_table_text", context.getString(R.string.label_test_status_caption));
        editor.putString("eu_long_label_user_table_text", context.getString(R.string.label_user_caption));
        editor.putString("eu_long_label_date_table_text", context.getString(R.string.label_test_date_caption));
        editor.putString("eu_long_label_cable_here_table_text", context.getString(R.string.label_cable_here_caption));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the reads below already see the new values.
        editor.apply();

        final String euLongStandardUsedText = sp.getString("eu_long_label_top_table_text", context.getString(R.string.label_standard_used_caption));
        final String euLongRetestDateText = sp.getString("eu_long_label_retest_table_text", context.getString(R.string.label_retest_date_caption));
        final String euLongStatusText = sp.getString("eu_long_label_status_table_text", context.getString(R.string.label_test_status_caption));
        final String euLongUserText = sp.getString("eu_long_label_user_table_text", context.getString(R.string.label_user_caption));
        final String euLongDateText = sp.getString("eu_long_label_date_table_text", context.getString(R.string.label_test_date_caption));
        final String euLongCableText = sp.getString("eu_long_label_cable_here_table_text", context.getString(R.string.label_cable_here_caption));
        standardUsedLabel = euLongStandardUsedText;
        retestDateLabel = euLongRetestDateText;
        statusLabel = euLongStatusText;
        dateLabel = euLongDateText;
        userLabel = euLongUserText;
        cableHereLabel = euLongCableText;

    }

    /**
     * Persists whatever the fields hold, including values changed through the setters; apply
     * reports no disk-write failure.
     */
    public void save(SharedPreferences sp, Context context) {
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("eu_long_label_top_table_text", standardUsedLabel);
        editor.putString("eu_long_label_retest_table_text", retestDateLabel);
        editor.putString("eu_long_label_status_table_text", statusLabel);
        editor.putString("eu_long_label_user_table_text", userLabel);
        editor.putString("eu_long_label_date_table_text", dateLabel);
        editor.putString("eu_long_label_cable_here_table_text", cableHereLabel);

        editor.apply();

    }

    /**
     * Setters change only this object, so call save to persist the change.
     */
    public void setCableHereLabel(String cableHereLabel) {
        this.cableHereLabel = cableHereLabel;
    }

    public void setRetestDateLabel(String retestDateLabel) {
        this.retestDateLabel = retestDateLabel;
    }

    public void setStandardUsedLabel(String standardUsedLabel) {
        this.standardUsedLabel = standardUsedLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public void setUserLabel(String userLabel) {
        this.userLabel = userLabel;
    }
}
