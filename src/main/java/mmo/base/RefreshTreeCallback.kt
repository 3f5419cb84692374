/*
 * Refreshes the fragment's tree on success and ignores failure.
 */
package mmo.base

class RefreshTreeCallback(private val fragment: treeviewFragment) : mmo.base.TreeviewCallback {
    override fun onSuccess() = treeviewFragment.refreshTree(fragment)
    override fun onFailure() {}
}
