/*
 * Colours the status bar area and fits a view to the system bar insets, branching on the Android
 * API level. Companion holds the logic, and the single shared instance companion exposes it. From
 * API 30, setStatusBarColor uses the insets controller and the decor background; on earlier levels
 * it uses window flags. From API 35, applyEdgeToEdge installs an insets listener that pads the
 * view and keeps a tagged coloured view sized to the top inset; on earlier levels it just sets the
 * status bar colour.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import si.melnerix.apat.R;

public abstract class StatusBar {

    public static final class Companion {
        public Companion() {}

        /**
         * Identity key for finding the added status bar view; a fresh Object cannot equal any
         * other tag.
         */
        private static final Object STATUS_BAR_VIEW_TAG = new Object();

        public final void setLegacyStatusBarColor(int i, Window window) {
            window.addFlags(Integer.MIN_VALUE);
            // Translucent status must be cleared, or the colour set by setStatusBarColor does not
            // show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(i);
        }

        public final void setStatusBarColor(int i, Window window) {
            // A null window is ignored.
            if (window == null) {
                return;
            }
            // From API 30 the light-appearance bits for both bars are cleared (the mask names
            // them, the value is 0), so the bar icons draw light. The colour then goes on the
            // decor view background rather than through setStatusBarColor.
            if (Build.VERSION.SDK_INT >= 30) {
                window.setNavigationBarContrastEnforced(false);
                WindowInsetsController insetsController = window.getInsetsController();
                if (insetsController != null) {
                    insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS | WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
                window.getDecorView().setBackgroundColor(i);
                return;
            }
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(i);
            // Visibility 0 clears system UI flags left by earlier calls, such as a light status
            // bar request.
            window.getDecorView().setSystemUiVisibility(0);
        }

        public final void applyEdgeToEdge(Context context, AppCompatActivity appCompatActivity, View view, Window window) {
            // From API 35 the top colour comes from the view that applyInsetsPadding adds; below
            // that the status bar colour is set directly.
            if (Build.VERSION.SDK_INT >= 35) {
                ViewCompat.setOnApplyWindowInsetsListener(view, (v1, windowInsets) -> applyInsetsPadding(context, appCompatActivity, v1, windowInsets));
                return;
            }
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatusBar));
        }

        // Pads the view by the system bar insets and adds a status bar coloured view of the top inset's height.
        public static WindowInsetsCompat applyInsetsPadding(Context context, AppCompatActivity appCompatActivity, View v, WindowInsetsCompat windowInsets) {
            // Runs on every insets dispatch; the coloured view is added once and resized on later
            // runs. Width -1 is MATCH_PARENT. Returning CONSUMED keeps the insets from reaching child views.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            View content = appCompatActivity.findViewById(android.R.id.content);
            // The search starts at android.R.id.content, where addContentView places the view, so
            // later dispatches find the view added on the first one.
            View view = content == null ? null : content.findViewWithTag(STATUS_BAR_VIEW_TAG);
            if (view != null) {
                // Resizing instead of adding keeps exactly one coloured view, however often insets
                // arrive, e.g. after rotation.
                view.getLayoutParams().height = insets.top;
                view.requestLayout();
                return WindowInsetsCompat.CONSUMED;
            }
            view = new View(context);
            view.setTag(STATUS_BAR_VIEW_TAG);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, insets.top));
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorStatusBar));
            appCompatActivity.addContentView(view, view.getLayoutParams());
            return WindowInsetsCompat.CONSUMED;
        }
    }

    public static final Companion companion = new Companion();
}
