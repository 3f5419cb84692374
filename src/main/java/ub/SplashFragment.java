/*
 * Shows the splash layout with a progress bar and a percentage text. setProgress always stores the
 * value, even before the view exists. onCreateView reapplies it once the views are found, so an
 * update sent early is not lost.
 */
package ub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import si.melnerix.apat.R;

/**
 * Splash screen shown over MainActivity while DataLoadFragment loads the data, with the load's
 * progress.
 */
public class SplashFragment extends Fragment {
    private ProgressBar progressBar;
    private TextView progressText;
    private int progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash, container, false);
        progressBar = view.findViewById(R.id.splash_progress);
        progressText = view.findViewById(R.id.splash_progress_text);
        setProgress(progress);
        return view;
    }

    public void setProgress(int percent) {
        progress = percent;
        // Before onCreateView both views are null and only the stored value changes; they are set
        // together, so checking the bar also covers the text.
        if (progressBar != null) {
            progressBar.setProgress(percent);
            progressText.setText(getString(R.string.splash_loading, percent));
        }
    }
}
