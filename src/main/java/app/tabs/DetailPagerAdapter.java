/*
 * Supplies three tabbed pages (parameters, attachments and measurements) to a pager through
 * FragmentStatePagerAdapter. tabTitles fixes both the page count and each page's title, and
 * getItem maps the same positions to newly created fragments that each add to the options menu.
 * Because getItemPosition reports every page as gone, notifyDataSetChanged makes the pager rebuild
 * all pages.
 */
package app.tabs;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.measurements.AttachmentsFragment;
import app.measurements.MeasurementsFragment;
import app.measurements.ParametersFragment;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Resolved once at class load from the application context, so PatApplication's context must
     * exist first and the titles do not follow a later locale change.
     */
    public final static String[] tabTitles =
            { PatApplication.getContext().getString(R.string.parameters_string),
                    PatApplication.getContext().getString(R.string.attachments_string),
                    PatApplication.getContext().getString(R.string.measurements_string)};

    public String logTag = "APAT>" + DetailPagerAdapter.class.getSimpleName();
    public boolean loggingEnabled = false;

    public DetailPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        // Adding a page needs both a title here and a case in getItem().
        return tabTitles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 (POSITION_NONE) makes it possible to reload the PagerAdapter
        return -2;
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any non-negative position inside the array, e.g. position 4 maps to
        // tabTitles[1]; a negative position still throws, since -1 % 3 is -1.
        return tabTitles[position % tabTitles.length];
    }

    // Returns the fragment to display
    @Override
    public Fragment getItem(int position) {

        if(loggingEnabled)
            Log.d(logTag, "pagerAdapter get item ->" + position);

        switch (position) {
            case 0: // Fragment # 0
                Fragment parametersFragment = ParametersFragment.newInstance(tabTitles[position % tabTitles.length], "parameters_fragment");
                parametersFragment.setHasOptionsMenu(true);
                return parametersFragment;
            case 1: // Fragment # 1
                Fragment attachmentsFragment = AttachmentsFragment.newInstance(tabTitles[position % tabTitles.length], "attachment_fragment");
                attachmentsFragment.setHasOptionsMenu(true);
                return attachmentsFragment;
            case 2: // Fragment # 2
                Fragment fragment = MeasurementsFragment.newInstance(tabTitles[position % tabTitles.length], "measurements_fragment");
                fragment.setHasOptionsMenu(true);
                return fragment;
            // Not reached while getCount stays at three, since the pager only asks for positions
            // below the count.
            default:
                return null;
        }
    }
}
