/*
 * Shows the dashboard layout and wires each of its six buttons to one destination. Two buttons
 * start activities: the project pager and the settings screen. The other four show dialog
 * fragments through the support fragment manager. The activity has no fields, so its only work is
 * in these click handlers.
 */
package dashboard;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.autotest.AutotestDialogFragment;
import app.dialog2.AboutDialogFragment;
import app.dialog2.EditListsDialogFragment;
import app.retest.UpcomingRetestDialog;
import preferences.SettingsActivityEU;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;

/**
 * The hub MainActivity opens once the data is loaded: the way into the project shell and the
 * screens nothing else starts.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // Each lambda captures this activity, which is the context for the intents it builds.
        findViewById(R.id.dashboard_projects).setOnClickListener(
                view -> startActivity(new Intent(this, MainPagerActivity.class)));
        findViewById(R.id.dashboard_settings).setOnClickListener(
                view -> startActivity(new Intent(this, SettingsActivityEU.class)));
        // The second argument of show is the fragment's tag in the support fragment manager, and
        // each dialog uses its own tag.
        findViewById(R.id.dashboard_about).setOnClickListener(
                view -> AboutDialogFragment.newInstance().show(getSupportFragmentManager(), "about"));
        findViewById(R.id.dashboard_autotests).setOnClickListener(
                view -> new AutotestDialogFragment().show(getSupportFragmentManager(), "autotest_editor"));
        findViewById(R.id.dashboard_upcoming_retests).setOnClickListener(
                view -> UpcomingRetestDialog.newInstance().show(getSupportFragmentManager(), "upcoming_retests"));
        findViewById(R.id.dashboard_edit_lists).setOnClickListener(
                view -> new EditListsDialogFragment().show(getSupportFragmentManager(), "edit_lists"));
    }
}
