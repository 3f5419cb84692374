/*
 * TreeviewCallback implementation whose onStart and onStop have empty bodies.
 */
package mmo.base

class NoOpTreeviewListenerB : mmo.base.TreeviewCallback {
    override fun onStart() {
    }

    override fun onStop() {
    }
}
