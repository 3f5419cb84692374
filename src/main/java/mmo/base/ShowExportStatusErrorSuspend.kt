/*
 * Shows the failed export status in an error dialog after refreshing the progress view.
 */
package mmo.base

import app.util.Dialogs
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.MesmExportStatus
import si.melnerix.apat.R

fun showExportStatusErrorSuspend(
    fragment: treeviewFragment,
    status: MesmExportStatus
) {
    treeviewFragment.getProgressView()?.refresh()
    // trimIndent strips the common indent and blank edge lines, leaving the error text above
    // status.msg.
    Dialogs.showError2(
        "\n                                    ${fragment.resources.getString(R.string.export_project_error)}\n                                    ${status.msg}\n                                    ".trimIndent(),
        fragment.activity
    )
}
