/*
 * Tree callback that ignores both success and failure outcomes.
 */
package mmo.base

class EmptyTreeCallback : mmo.base.TreeviewCallback {
    override fun onSuccess() {}
    override fun onFailure() {}
}
