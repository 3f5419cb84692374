/*
 * Reloads the fragment's tree on success and ignores failure.
 */
package mmo.base

class ReloadTreeCallback(private val fragment: treeviewFragment) : mmo.base.TreeviewCallback {
    override fun onSuccess() = treeviewFragment.reloadTree(fragment)
    override fun onFailure() {}
}
