/*
 * Reports an IOException from the export in an error dialog, after refreshing the progress view.
 */
package mmo.base

import app.util.Dialogs
import si.melnerix.apat.R
import java.io.IOException

fun showIoErrorSuspend(
    fragment: treeviewFragment,
    error: IOException
) {
    treeviewFragment.getProgressView()?.refresh()
    // A null localizedMessage prints as the text null under the error line.
    Dialogs.showError2(
        "\n                                ${fragment.resources.getString(R.string.export_project_error)}\n                                ${error.localizedMessage}\n                                ".trimIndent(),
        fragment.activity
    )
}
