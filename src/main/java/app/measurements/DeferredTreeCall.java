/*
 * Wraps one treeviewFragment.runDeferredCall invocation as an AsyncCaller task. The arguments are
 * captured in final fields when the object is built, and they are replayed when the task runs.
 */
package app.measurements;

import app.result.StructureResultHelper;
import app.util.AsyncCaller;
import autotest.AutotestEntries;
import mmo.base.treeviewFragment;

// Captures the arguments and runs treeviewFragment.runDeferredCall(...) when the task is called.

public final class DeferredTreeCall implements AsyncCaller.Task {
    public final treeviewFragment fragment;
    public final int viewMode;
    public final int rootIndex;
    public final int depth;
    public final String title;
    public final int iconRes;
    public final String keyPrefix;
    public final String key;
    public final String path;
    public final AutotestEntries listener;
    public final String label;
    public final String tag;
    public final StructureResultHelper element;

    /**
     * Each value is assigned once, so the task runs with what the caller passed at construction,
     * even if the caller's own variables change afterwards.
     */
    public DeferredTreeCall(int viewMode, int rootIndex, int depth, treeviewFragment fragment, String title, int iconRes,
                     String keyPrefix, String key, String path, AutotestEntries listener, String label,
                     String tag, StructureResultHelper element) {
        this.viewMode = viewMode;
        this.rootIndex = rootIndex;
        this.depth = depth;
        this.fragment = fragment;
        this.title = title;
        this.iconRes = iconRes;
        this.keyPrefix = keyPrefix;
        this.key = key;
        this.path = path;
        this.listener = listener;
        this.label = label;
        this.tag = tag;
        this.element = element;
    }

    /**
     * Forwards the fields in the constructor's parameter order, and whatever runDeferredCall
     * returns becomes the task's result.
     */
    @Override
    public final Object call() {
        return treeviewFragment.runDeferredCall(viewMode, rootIndex, depth, fragment, title, iconRes, keyPrefix, key, path,
                listener, label, tag, element);
    }
}
