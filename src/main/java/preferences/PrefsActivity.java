/*
 * Settings screen built on the framework PreferenceActivity. onCreate styles the status bar and
 * pads the list. It then loads either the Australia/New Zealand or the EU preference XML, chosen
 * by the stored region's category, and wires click handlers for region, activation, changelog,
 * libraries, privacy policy and version. onResume registers the activity as a shared-preference
 * listener, which onPause undoes, and refreshes the printer and scanner summaries from the "apat"
 * and "bt_scanner" preference files. A printer change that reaches onSharedPreferenceChanged
 * recreates the activity, so onCreate rebuilds the whole screen.
 */
package preferences;

import activation.ActivatedDevicesActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import app.appliance.RegionHelper;

import com.mikepenz.aboutlibraries.LibsBuilder;

import app.util.PrivacyPolicy;
import app.util.StatusBar;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import androidx.core.content.ContextCompat;

import changelog.ChangelogDialog;

public class PrefsActivity
    extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Set to this activity in onCreate and read back through contextOf. It is null until onCreate
   * runs.
   */
  public Context activityContext;

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
    // status bar is not translucent, so both flags are set first.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));

    // getInsetsController exists from API 30. A value of zero under the light-status-bar mask
    // clears that appearance, which gives light icons on the black bar.
    if (Build.VERSION.SDK_INT >= 30) {
      getWindow()
          .getInsetsController()
          .setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      getWindow().setStatusBarContrastEnforced(true);
    }

    activityContext = PrefsActivity.this;
    // The region string comes from the default preferences and falls back to
    // RegionHelper.defaultRegion. Its category picks the preference XML below.
    String region_string =
        PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext())
            .getString("region", RegionHelper.defaultRegion);
    RegionHelper.RegionCode regionCode = new RegionHelper.RegionCode(region_string);

    ListView lv = (ListView) findViewById(android.R.id.list);
    if (lv != null) {

      // Looks up the framework's status bar height by name. getIdentifier returns 0 when the
      // resource is absent, which leaves no extra top padding.
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      int statusBarHeight = 0;
      if (resourceId > 0) {
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }

      // 48 dp converted to pixels: at a density of 2.0 this gives 96 px of bottom padding.
      int extraPadding = (int) (getResources().getDisplayMetrics().density * 48);

      StatusBar.companion.setStatusBarColor(ContextCompat.getColor(this, R.color.black), getWindow());

      lv.setPadding(
          lv.getPaddingLeft(),
          lv.getPaddingTop() + statusBarHeight,
          lv.getPaddingRight(),
          lv.getPaddingBottom() + extraPadding);
      // Lets rows scroll through the padded area instead of being clipped at the padding edge.
      lv.setClipToPadding(false);
      lv.setBackgroundColor(getColor(R.color.comment_background));
    }

    // category 512 selects the Australia / New Zealand preference screen
    if (regionCode.category == 512) {
      addPreferencesFromResource(R.xml.preferences_nzaus);

      /* handle printer selection change */
      final ListPreference printerPref = (ListPreference) findPreference("printerListPref");
      printerPref.setOnPreferenceChangeListener(
          new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
              // findIndexOfValue returns -1 for a value that is not among the entry values, so the
              // toast is shown only for a known entry.
              int index = printerPref.findIndexOfValue(newValue.toString());
              if (index != -1) {

                Toast.makeText(
                        getBaseContext(),
                        printerPref.getEntries()[index], /* selected item label */
                        Toast.LENGTH_LONG)
                    .show();
              }

              // Index 1 or 2 maps to orientation 0. Every other index, including 0, 3 and -1, maps
              // to 1.
              int label_orintation = -1;
              if (index != 0 && index != 3) {
                if (index == 1 || index == 2) {
                  label_orintation = 0;
                } else {
                  label_orintation = 1;
                }
              } else {
                label_orintation = 1;
              }

              SharedPreferences.Editor sp_edit =
                  getSharedPreferences("apat", Context.MODE_PRIVATE).edit();
              sp_edit.putInt("label_orintation", label_orintation);
              // commit writes synchronously, so the value is stored before the listener returns.
              sp_edit.commit();

              // set the summary
              printerPref.setSummary(printerPref.getEntries()[index]);
              // Returning true lets the ListPreference store the new value. A changed value then
              // reaches onSharedPreferenceChanged while this activity is registered.
              return true;
            }
          });
    } else {
      addPreferencesFromResource(R.xml.preferences_eu);
    }

    findPreference("region")
        .setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                // Passes the activity's context and a callback whose onFinish closes this settings
                // screen.
                WrappedText.selectRegion(
                    contextOf(PrefsActivity.this),
                    new WrappedText.OnFinishCallback() {
                      @Override
                      public void onFinish() {
                        PrefsActivity.this.finish();
                        return;
                      }
                    });
                return true;
              }
            });

    findPreference("activation")
        .setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), ActivatedDevicesActivity.class);
                startActivity(intent);

                return true;
              }
            });

    findPreference("changelog")
        .setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                new ChangelogDialog(PrefsActivity.this).createDialog().show();
                return true;
              }
            });

    findPreference("libraries_used")
        .setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                LibsBuilder libsConfig = new LibsBuilder();
                libsConfig.start(contextOf(PrefsActivity.this));
                return true;
              }
            });

    findPreference("privacy_policy")
        .setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                PrivacyPolicy.show(PrefsActivity.this);
                return true;
              }
            });

    Preference version = (Preference) findPreference("version");
    try {
      // Shows the installed package's versionName. NameNotFoundException is a checked exception,
      // and here it is only logged.
      version.setTitle(
          getApplicationContext()
              .getPackageManager()
              .getPackageInfo(getApplicationContext().getPackageName(), 0)
              .versionName);
      version.setSummary("develop" + " : " + "45f14cfc4f842a8b");

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives the anonymous listeners the stored activity context, since inside them "this" refers to
   * the listener object.
   */
  public static Context contextOf(PrefsActivity activity) {
    return activity.activityContext;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistered here and registered in onResume, so preference changes are handled only while
    // the screen is in the foreground.
    getPreferenceScreen()
        .getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceScreen()
        .getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);
    // Mode 0 is MODE_PRIVATE. This same file also receives the label orientation and picture
    // compression values.
    SharedPreferences apatPrefs = getSharedPreferences("apat", 0);
    // Falls back to the none-selected string when no printer name and address has been stored.
    Preference bt_printer_name = (Preference) findPreference("bt_printer");
    bt_printer_name.setSummary(
        apatPrefs.getString("printerbtname_and_address", getString(R.string.none_printer_selected)));

    // Preference scanner selection
    SharedPreferences scannerSp = getSharedPreferences("bt_scanner", 0);
    String scannerBtNameAndAddress = scannerSp.getString("scannerbtname_and_address", "---");
    Preference btScannerName = (Preference) findPreference("bt_scanner_selection");
    btScannerName.setSummary(scannerBtNameAndAddress);

    // Set again on each resume. Recreating reruns onCreate, which reads the region again and may
    // load the other preference XML.
    findPreference("region")
        .setOnPreferenceChangeListener(
            new Preference.OnPreferenceChangeListener() {
              @Override
              public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefsActivity.this.recreate();
                return true;
              }
            });

    Preference printerPref = findPreference("printerListPref");
    // findPreference returns null when the loaded XML has no such key, and in that case this block
    // is skipped.
    if (printerPref != null) {
      ListPreference p = (ListPreference) printerPref;

      // Printer values "2" and "4" disable the EU long-label option and explain why in its
      // summary.
      if (p.getValue().equals("2") || p.getValue().equals("4")) {

        /* find preference eu long printer label, & disable it */
        Preference preference_eu_long_printer_label =
            (Preference) findPreference("eu_long_printer_label");
        if (preference_eu_long_printer_label != null) {
          preference_eu_long_printer_label.setEnabled(false);
          preference_eu_long_printer_label.setSummary("Disabled for this printer model");
        }
      }
    }

    ListPreference p_preference_list =
        (ListPreference) findPreference("picture_compression");
    // Copies the chosen compression into the "apat" file, in addition to the storage the
    // preference itself uses.
    p_preference_list.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            SharedPreferences.Editor sp_edit = apatPrefs.edit();
            sp_edit.putString("picture_compression", (String) newValue);
            sp_edit.commit();
            return true;
          }
        });
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only printer changes are handled here. The summary is set from the entry at the stored
    // value's index, then recreate rebuilds the screen so that onResume checks the long-label
    // option again.
    if (key.equals("printerListPref")) {
      ListPreference printerPref = (ListPreference) findPreference(key);
      int index = printerPref.findIndexOfValue(sharedPreferences.getString(key, ""));
      printerPref.setSummary(printerPref.getEntries()[index]);
      recreate();
    }
  }
}
