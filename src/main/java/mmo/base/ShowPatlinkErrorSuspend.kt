/*
 * Shows a Patlink export failure in an error dialog after refreshing the progress view.
 */
package mmo.base

import app.util.Dialogs
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PatlinkExportException
import si.melnerix.apat.R

fun showPatlinkErrorSuspend(
    fragment: treeviewFragment,
    error: PatlinkExportException
) {
    treeviewFragment.getProgressView()?.refresh()
    // Interpolation runs before trimIndent, so message lines with less indent shrink the indent
    // removed.
    Dialogs.showError2(
        "\n                                ${fragment.resources.getString(R.string.export_project_error)}\n                                ${error.localizedMessage}\n                                ".trimIndent(),
        fragment.activity
    )
}
