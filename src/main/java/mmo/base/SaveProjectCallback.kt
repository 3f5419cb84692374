/*
 * On success, resets the fragment's project and ignores failure.
 */
package mmo.base

class SaveProjectCallback(private val fragment: treeviewFragment) : mmo.base.TreeviewCallback {
    override fun onSuccess() = treeviewFragment.resetProject(fragment, null)
    override fun onFailure() {}
}
