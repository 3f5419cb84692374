package app.tabs;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import mmo.base.treeviewFragment;

import app.measurements.AttachmentsFragment;
import app.measurements.MeasurementsFragment;
import app.measurements.ParametersFragment;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

/**
 * Four pages in fixed order: tree, parameters, attachments, measurements. The index into tabTitles
 * is the page position used in getItem().
 */
public class TreePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles are resolved once, when the class loads. PatApplication's context must exist by then,
     * and the titles are never re-read later.
     */
    public final static String[] tabTitles =
            { PatApplication.getContext().getString(R.string.tree_string),
                    PatApplication.getContext().getString(R.string.parameters_string),
                    PatApplication.getContext().getString(R.string.attachments_string),
                    PatApplication.getContext().getString(R.string.measurements_string)};

    public String logTag = "APAT>" + TreePagerAdapter.class.getSimpleName();
    public boolean loggingEnabled = false;

    public TreePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        // The page count follows tabTitles, so adding a page needs both a title here and a
        // matching case in getItem().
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
        // Modulo wraps positions past the end, e.g. 5 % 4 = 1 gives the parameters title.
        return tabTitles[position % tabTitles.length];
    }

    // Returns the fragment to display
    @Override
    public Fragment getItem(int position) {

        if(loggingEnabled)
            Log.d(logTag, "pagerAdapter get item ->" + position);

        // Each case passes its own title and a fixed tag string to its factory. Positions beyond 3
        // return null.
        switch (position) {
            case 0: // Fragment # 0
                Fragment treeFragment = treeviewFragment.newInstance(tabTitles[position % tabTitles.length], "tree_fragment");
                treeFragment.setHasOptionsMenu(true);
                return treeFragment;
            case 1: // Fragment # 1
                Fragment parametersFragment = ParametersFragment.newInstance(tabTitles[position % tabTitles.length], "parameters_fragment");
                parametersFragment.setHasOptionsMenu(true);
                return parametersFragment;
            case 2: // Fragment # 2
                Fragment attachmentsFragment = AttachmentsFragment.newInstance(tabTitles[position % tabTitles.length], "attachment_fragment");
                attachmentsFragment.setHasOptionsMenu(true);
                return attachmentsFragment;
            case 3: // Fragment # 3
                Fragment fragment = MeasurementsFragment.newInstance(tabTitles[position % tabTitles.length], "measurements_fragment");
                fragment.setHasOptionsMenu(true);
                return fragment;
            default:
                return null;
        }
    }
}
