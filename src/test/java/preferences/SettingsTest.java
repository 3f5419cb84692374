/*
 * Reaches the preferences screen from the dashboard and checks the region, printer model and about
 * entries. prefs goes from the dashboard to settings to the general list, building each activity
 * from the intent the previous click started. click taps a preference by finding its row. next
 * removes intents from the application's start queue, which all these steps share, so each call
 * takes the oldest unread one.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import dashboard.DashboardActivity;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;

/** The settings as the dashboard reaches them: Settings, then the general settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static PrefsActivity prefs() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.dashboard_settings).performClick();
        SettingsActivityEU settings = Robolectric.buildActivity(SettingsActivityEU.class, next()).setup().get();
        ((ListView) settings.findViewById(R.id.general_settings_list_settings)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(PrefsActivity.class, next()).setup().get();
    }

    /** Taps the entry with this key in the preference list. */
    public static void click(PrefsActivity prefs, String key) {
        // The row is found by identity against the root adapter's items, since the key alone does
        // not give the list position.
        Preference preference = prefs.findPreference(key);
        ListAdapter rows = prefs.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // If the key has no preference or no row holds it, nothing is clicked and only the
            // looper is idled.
            if (rows.getItem(i) == preference) {
                prefs.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void choosingNzAusLoadsItsScreenAndRegion() throws Exception {
        StartTest.startApp();
        PrefsActivity eu = prefs();
        // The default region shows the EU label entry and hides the P4T one.
        assertNotNull(eu.findPreference("eu_long_printer_label"));
        assertNull(eu.findPreference("p4t_label_settings"));
        click(eu, "eu_long_printer_label");
        assertEquals("printers.EULabelSettingsActivity", next().getComponent().getClassName());

        click(eu, "region");
        String[] codes = eu.getResources().getStringArray(R.array.region_codes_settings);
        // The region is picked by the position of "512:0" in region_codes_settings, so the
        // dialog's rows and that array must be in the same order.
        latest().getListView().performItemClick(null, Arrays.asList(codes).indexOf("512:0"), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Changing the region finishes the screen, and the next prefs() call builds a fresh one
        // that shows the other label entry.
        assertTrue(eu.isFinishing());
        assertEquals(512, PatApplication.getRegionSettings().category);
        PrefsActivity nzAus = prefs();
        assertNotNull(nzAus.findPreference("p4t_label_settings"));
        assertNull(nzAus.findPreference("eu_long_printer_label"));
        click(nzAus, "p4t_label_settings");
        assertEquals("printers.P4TsettingsActivity", next().getComponent().getClassName());
    }

    @Test
    public void thePrinterModelOnTheNzAusScreenSetsTheLabelOrientation() throws Exception {
        StartTest.startApp();
        // commit writes synchronously, so the region is stored before the screen is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("region", "512:0").commit();
        PrefsActivity prefs = prefs();

        click(prefs, "printerListPref");
        latest().getListView().performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Row 3 is expected to store orientation 1 in the "apat" preferences and codes[3] as the
        // model in the default preferences.
        assertEquals(1, prefs.getSharedPreferences("apat", 0).getInt("label_orintation", 0));
        String[] codes = prefs.getResources().getStringArray(R.array.printer_model_codes_settings);
        assertEquals(codes[3], PreferenceManager.getDefaultSharedPreferences(prefs).getString("printerListPref", ""));
    }

    @Test
    public void theAboutEntriesShowVersionChangelogLibrariesAndPrivacy() throws Exception {
        StartTest.startApp();
        PrefsActivity prefs = prefs();
        String version = prefs.getPackageManager().getPackageInfo(prefs.getPackageName(), 0).versionName;
        // The version entry's title is the package's versionName.
        assertEquals(version, prefs.findPreference("version").getTitle().toString());

        click(prefs, "changelog");
        // The changelog message is changelog_text_settings formatted with that version.
        assertEquals(prefs.getString(R.string.changelog_text_settings, version), shadowOf(latest()).getMessage().toString());
        click(prefs, "libraries_used");
        // latest() returns the most recent dialog, so each check sees the dialog opened by the
        // click just before it.
        assertTrue(latest().isShowing());
        assertTrue(latest().getListView().getCount() > 0);
        click(prefs, "privacy_policy");
        assertEquals(prefs.getString(R.string.privacy_policy_title), shadowOf(latest()).getTitle().toString());
    }
}
