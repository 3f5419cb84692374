/*
 * Shows a two-item list of settings screens and starts the matching activity on a tap.
 * onCreateView inflates the layout and fills the list from two string resources through a plain
 * ArrayAdapter. The click listener maps the tapped position to an activity class given by name.
 */
package settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import si.melnerix.apat.R;

/**
 * The first page of SettingsActivityEU: a list of the settings screens; a tap opens the screen.
 */
public class GeneralSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_settings_fragment_settings, container, false);
        ListView listView = (ListView) view.findViewById(R.id.general_settings_list_settings);
        // The order of these titles fixes the positions the click listener tests: 0 is general
        // settings, 1 is label printer settings.
        String[] titles = new String[]{
                getString(R.string.general_settings_title_settings),
                getString(R.string.eu_long_printer_label_title_settings)
        };
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent;
                // Position 0 opens the preferences screen; every other position, here only 1,
                // opens the label printer settings.
                if (position == 0) {
                    // A class given by string is looked up only when the activity starts, so a
                    // renamed or undeclared activity fails at startActivity, not at compile time.
                    intent = new Intent().setClassName(requireContext(), "preferences.PrefsActivity");
                } else {
                    intent = new Intent().setClassName(requireContext(), "printers.EULabelSettingsActivity");
                }
                startActivity(intent);
            }
        });
        return view;
    }
}
