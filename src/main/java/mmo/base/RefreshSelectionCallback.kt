/*
 * On success, refreshes the fragment's tree selection and does nothing on failure.
 */
package mmo.base

class RefreshSelectionCallback(private val fragment: treeviewFragment) : mmo.base.TreeviewCallback {
    override fun onSuccess() {
        treeviewFragment.refreshSelection(fragment)
    }

    override fun onFailure() {
    }
}
