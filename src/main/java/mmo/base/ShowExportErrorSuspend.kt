/*
 * Refreshes the progress view and shows the generic export-error dialog on the fragment's
 * activity.
 */
package mmo.base

import app.util.Dialogs
import si.melnerix.apat.R

fun showExportErrorSuspend(fragment: treeviewFragment) {
    treeviewFragment.getProgressView()?.refresh()
    Dialogs.showError2(
        fragment.resources.getString(R.string.export_project_error),
        fragment.activity
    )
}
