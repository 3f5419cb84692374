/*
 * Action listener that switches the given fragment to the projects page when it is triggered.
 */
package mmo.base

import app.dialog2.OnActionListener
import measurements.TreeviewPage

class ShowProjectsListener(val fragment: treeviewFragment) : OnActionListener {
    override fun onAction() {
        fragment.showPage(TreeviewPage.PROJECTS)
    }
}
