/*
 * Supplies ViewPager2 pages for an onboarding flow, one page per entry in pages. Each entry must
 * be a TutorialPageResource. Its message and image id go to the new fragment as the "textid" and
 * "imageid" arguments. Any other element type throws ClassCastException when its page is created.
 */
package app.dialog2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class OnboardingPagerAdapter extends FragmentStateAdapter {

    public final List pages;

    public OnboardingPagerAdapter(Fragment fragment, List pages)  {
        super(fragment);
        this.pages = pages;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        Bundle args;

        // Only position 0 uses DemoStepInitialFragment. Every later position uses DemoStepFragment
        // with the same two arguments.
        if(position == 0){
            fragment = new DemoStepInitialFragment();
            args = new Bundle();
            args.putString(
                "textid",
                ((TutorialPageResource)
                    pages.get(position)).getMessage()
            );
            args.putInt("imageid",
                ((TutorialPageResource)
                    pages.get(position)).getImageId());
            fragment.setArguments(args);
        } else {
            fragment = new DemoStepFragment();
            args = new Bundle();
            args.putString(
                "textid",
                ((TutorialPageResource)pages.get(position)).getMessage()
            );
            args.putInt("imageid",
                ((TutorialPageResource)pages.get(position)).getImageId());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the count follows later changes made to it.
        return pages.size();
    }
}
