/*
 * List preference whose summary always shows the label of the current entry: getSummary returns
 * getEntry, and both constructors install a change listener that sets the summary again.
 */
package preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class ListPreferenceShowSummary extends ListPreference {

    public ListPreferenceShowSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSummaryOnChange();
    }

    public ListPreferenceShowSummary(Context context) {
        super(context);
        refreshSummaryOnChange();
    }

    /**
     * Setting any other OnPreferenceChangeListener later replaces this one. Returning true lets
     * the new value be saved.
     */
    public final void refreshSummaryOnChange() {
        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(getEntry());
                return true;
            }
        });
    }

    @Override
    public CharSequence getSummary() {
        return super.getEntry();
    }

}
