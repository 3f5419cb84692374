// Stand-in for com.viewpagerindicator.TabPageIndicator (ViewPagerIndicator, published only as an
// apklib, not served by a Maven registry). Only what the app uses: setViewPager, one tab per page
// titled from the adapter, a click selects the page, the current page's tab is marked selected
// (a light fill and dark text). Captions stay on one line; tabs share the width, the strip scrolls
// when they don't fit.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends HorizontalScrollView {
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] OTHER = {};

    private final LinearLayout tabLayout;
    private ViewPager viewPager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // The library registers with setOnPageChangeListener, which replaces any other listener;
        // this stub adds and removes its own, so other listeners on the ViewPager keep receiving
        // page changes.
        view.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(1);
            tab.setPadding(24, 12, 24, 12);
            StateListDrawable background = new StateListDrawable();
            background.addState(SELECTED, new ColorDrawable(0xFFBBDEFB));
            background.addState(OTHER, new ColorDrawable(Color.TRANSPARENT));
            tab.setBackground(background);
            tab.setTextColor(new ColorStateList(new int[][]{SELECTED, OTHER}, new int[]{0xFF0D47A1, 0xFF616161}));
            tab.setText(title == null ? "" : title);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // The library gives each tab zero width and weight 1, so the strip is split equally;
            // here each tab starts at its caption's width and only the leftover is shared, so
            // captions of 100 and 200 px in 500 px give 200 and 300.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(viewPager.getCurrentItem());
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabLayout.getChildAt(i);
            boolean selected = i == item;
            child.setSelected(selected);
            if (selected) {
                // The library posts this scroll to run after layout; here it runs at once, using
                // the tab positions as they are now.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }
}
