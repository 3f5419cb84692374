/*
 * Refreshes the progress view, then shows the generic export-error message in the activity's error
 * dialog.
 */
package mmo.base

import app.util.Dialogs
import si.melnerix.apat.R

fun showExportFailureSuspend(fragment: treeviewFragment) {
    treeviewFragment.getProgressView()?.refresh()
    Dialogs.showError2(
        fragment.resources.getString(R.string.export_project_error),
        fragment.activity
    )
}
