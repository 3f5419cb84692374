/*
 * Keeps the action bar's up-indicator in step with a navigation drawer by wrapping the drawer
 * image in a SlideDrawable whose offset follows the drawer. The drawer callbacks move that offset
 * and set the matching content description. syncState() and onConfigurationChanged() reapply the
 * drawable from the drawer's current open state. SlideDrawable draws the wrapped image shifted
 * sideways by parallax times width times offset, and mirrors the shift for right-to-left layouts.
 * Subclasses supply the rest of the listener behaviour, as the class is abstract.
 */
package app.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class DrawerToggle implements DrawerLayout.DrawerListener {
    /**
     * The single theme attribute that getThemeUpIndicator reads at index 0.
     */
    public static final int[] themeAttrs = new int[] {android.R.attr.homeAsUpIndicator};
    public final Activity activity;
    public final int closeDescResId;
    public final DrawerLayout drawerLayout;
    public final int drawerImageResId;
    public Drawable drawerImage;
    public boolean indicatorEnabled = true;
    public boolean indicatorOverridden;
    public final int openDescResId;
    public SlideDrawable slideDrawable;
    public Drawable themeIndicator;
    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // Apps targeting SDK 21 or higher get parallax 0, so the glyph stays still; older targets
        // get a shift of one third of the width.
        this(activity, drawerLayout, !DrawerToggle.targetsLollipop(activity), drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, boolean shouldSlide, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageResId = drawerImageRes;
        this.closeDescResId = openDrawerContentDescRes;
        this.openDescResId = closeDrawerContentDescRes;
        this.themeIndicator = getThemeUpIndicator();
        this.drawerImage = ContextCompat.getDrawable(activity, drawerImageRes);
        this.slideDrawable = new SlideDrawable(this.drawerImage);
        this.slideDrawable.setParallaxOffset(shouldSlide ? 0.33333334f : 0.0f);
    }


    public static boolean targetsLollipop(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 21;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening and closing pin the glyph to its end offsets, which settles whatever
        // onDrawerSlide left during a drag.
        this.slideDrawable.setSlideOffset(1.0f);
        if (this.indicatorEnabled) {
            setActionContentDescription(this.openDescResId);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        this.slideDrawable.setSlideOffset(0.0f);
        if (this.indicatorEnabled) {
            setActionContentDescription(this.closeDescResId);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        float glyphOffset = this.slideDrawable.getSlideOffset();
        // The offset only falls below the halfway point and only rises above it. Opening from 0,
        // slides up to 0.5 give min(0, …) = 0, and slide 0.8 gives max(0, 0.6) = 0.6. Closing from
        // 1, slide 0.7 keeps 1, and slide 0.3 gives min(1, 0.6) = 0.6.
        this.slideDrawable.setSlideOffset(slideOffset > 0.5f ? Math.max(glyphOffset, Math.max(0.0f, slideOffset - 0.5f) * 2.0f) : Math.min(glyphOffset, slideOffset * 2.0f));
    }

    public final Drawable getThemeUpIndicator() {
        // The attribute is read from the action bar's themed context when there is an action bar,
        // and from the activity otherwise. The TypedArray is recycled after use, and the result is
        // null when the theme leaves the attribute unset.
        ActionBar actionBar = activity.getActionBar();
        Context themedContext = actionBar != null ? actionBar.getThemedContext() : activity;
        TypedArray a = themedContext.obtainStyledAttributes(
                null, themeAttrs, android.R.attr.actionBarStyle, 0);
        Drawable result = a.getDrawable(0);
        a.recycle();

        return result;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The theme indicator is re-read unless indicatorOverridden is set; syncState() then
        // republishes the slide drawable.
        if (!this.indicatorOverridden) {
            this.themeIndicator = getThemeUpIndicator();
        }
        this.drawerImage = ContextCompat.getDrawable(this.activity, this.drawerImageResId);
        syncState();
    }

    public final void setActionContentDescription(int contentDescRes) {
        // Does nothing when the activity has no action bar, as does setActionBarUpIndicator.
        ActionBar actionBar = this.activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }

    public final void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        ActionBar actionBar = this.activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upDrawable);
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }

    /**
     * Sets the offset to 1 or 0 from the drawer's open state, then, if the indicator is enabled,
     * installs the slide drawable with the matching description; call it once the drawer layout
     * has its state.
     */
    public void syncState() {
        if (this.drawerLayout.isDrawerOpen(8388611)) {
            this.slideDrawable.setSlideOffset(1.0f);
        } else {
            this.slideDrawable.setSlideOffset(0.0f);
        }
        if (this.indicatorEnabled) {
            setActionBarUpIndicator(this.slideDrawable, this.drawerLayout.isDrawerOpen(8388611) ? this.openDescResId : this.closeDescResId);
        }
    }


    /**
     * An InsetDrawable with zero inset around the drawer image. Both setters invalidate it, so the
     * next draw uses the new parallax or slide value.
     */
    public class SlideDrawable extends InsetDrawable implements Drawable.Callback {
        public final boolean mirrorWhenRtl = true;
        public float parallaxOffset;
        public final Rect bounds = new Rect();
        public float slideOffset;

        public SlideDrawable(Drawable wrapped) {
            super(wrapped, 0);
        }

        public void setParallaxOffset(float offset) {
            this.parallaxOffset = offset;
            invalidateSelf();
        }

        public float getSlideOffset() {
            return this.slideOffset;
        }

        public void setSlideOffset(float offset) {
            this.slideOffset = offset;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            // copyBounds fills a reused Rect, so no bounds object is allocated per draw; save and
            // restore keep the translation from reaching later drawing.
            copyBounds(this.bounds);
            canvas.save();
            int direction = ViewCompat.getLayoutDirection(activity.getWindow().getDecorView());
            // ViewCompat reports 1 for right-to-left, which flips the sign of the shift.
            boolean isRtl = direction == 1;
            int flipRtl = isRtl ? -1 : 1;
            float width = this.bounds.width();
            // Shift the glyph by the parallax share of the slide, mirrored for right-to-left layouts
            canvas.translate((((-this.parallaxOffset) * width) * this.slideOffset) * flipRtl, 0.0f);
            if (isRtl && !this.mirrorWhenRtl) {
                canvas.translate(width, 0.0f);
                canvas.scale(-1.0f, 1.0f);
            }
            super.draw(canvas);
            canvas.restore();
        }
    }
}
