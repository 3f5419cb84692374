/*
 * On success, expands the fragment's tree and ignores failure.
 */
package mmo.base

class ExpandTreeCallback(private val fragment: treeviewFragment) : mmo.base.TreeviewCallback {
    override fun onSuccess() = treeviewFragment.expandTree(fragment, false, 1, null)
    override fun onFailure() {}
}
