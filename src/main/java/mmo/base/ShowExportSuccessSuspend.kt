package mmo.base

import app.util.Dialogs
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter.MesmExportStatus
import si.melnerix.apat.R
import kotlin.jvm.internal.Ref
import java.io.File

fun showExportSuccessSuspend(
    fragment: treeviewFragment,
    holder: Ref.ObjectRef<File?>,
    status: MesmExportStatus,
    upload: String?
) {
    treeviewFragment.getProgressView()?.refresh()
    // holder.element must be set before this runs, or the path lookup throws. The message lines
    // carry no indentation.
    Dialogs.showSupportDialog(
        fragment.resources.getString(R.string.project_exported),
        "${fragment.resources.getString(R.string.export_project_finished)}\n${holder.element!!.absolutePath} \n${fragment.resources.getString(R.string.export_project_mesm_error_description)}\n${status.msg}",
        fragment.activity
    ) {
        // The dialog callback uploads only when upload is non-null.
        upload?.let {
            treeviewFragment.uploadProject(fragment, it)
        }
    }
}
