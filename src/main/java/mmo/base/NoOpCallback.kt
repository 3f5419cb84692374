/*
 * Tree callback whose success and failure handlers do nothing.
 */
package mmo.base

class NoOpCallback : mmo.base.TreeviewCallback {
    override fun onSuccess() = Unit
    override fun onFailure() = Unit
}
