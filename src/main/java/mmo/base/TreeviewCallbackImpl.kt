/*
 * Treats cancel and completion alike: each refreshes the structure tree with false and clears the
 * fragment's pending callback.
 */
package mmo.base

class TreeviewCallbackImpl: mmo.base.TreeviewCallback {

    override fun onCancel() {
        treeviewFragment.getStructureTree()!!.refresh(false)
        treeviewFragment.setPendingCallback(null)
    }

    override fun onComplete() {
        treeviewFragment.getStructureTree()!!.refresh(false)
        treeviewFragment.setPendingCallback(null)
    }
}
