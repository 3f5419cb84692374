/*
 * Handles the report dialog's buttons. View opens the file and share sends it, each through a
 * FileViewer built from the application context, and neither does anything once the fragment is
 * detached from its activity.
 */
package mmo.base

import dialog.FileViewer
import app.dialog.MessageDialog

import java.io.File

class PdfReportDialogListener(private val fragment: treeviewFragment, private val file: File) : MessageDialog.DialogListener {
    override fun onCancel() {}

    override fun onView() {
        val viewer = fragment.activity?.applicationContext?.let { FileViewer(it, "si.melnerix.apat") }
        viewer?.view(file)
    }

    override fun onShare() {
        val viewer = fragment.activity?.applicationContext?.let { FileViewer(it, "si.melnerix.apat") }
        fragment.activity?.let { viewer?.share(file, it) }
    }
}
