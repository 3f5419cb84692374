/*
 * AppCompat activity that hosts the general settings fragment in settings_container and shows an
 * Up button in the action bar.
 */
package preferences;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import si.melnerix.apat.R;

public final class SettingsActivityEU extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up first pops a fragment off the back stack, and leaves the activity only when nothing
        // was popped.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new settings.GeneralSettingsFragment()).commit();
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
