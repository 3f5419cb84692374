/*
 * Republishes the R.id.view_tree_lifecycle_owner resource id as a constant in this package.
 */
package ui.ids;

import si.melnerix.apat.R;

public abstract class ViewTreeIds {
    public static final int view_tree_lifecycle_owner = R.id.view_tree_lifecycle_owner;
}
