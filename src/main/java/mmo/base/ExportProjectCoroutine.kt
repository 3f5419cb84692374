package mmo.base

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import m3.c_2
import java.io.File
import java.io.IOException
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PatlinkExportException
import si.melnerix.apat.R
import upload.FileTransferFactory
import upload.UploadFileRequest
import upload.UploadInfo
import app.util.Dialogs
import vg.a_2

suspend fun ExportProjectCoroutine(
    fragment: treeviewFragment,
    baseStructureProject: BaseStructureProject,
    projectName: String?
) {
    // Structure loading finishes on the IO dispatcher before the zip export starts, so both
    // file-heavy steps stay off the main thread and run in this order.
    withContext(Dispatchers.IO) {
        LoadProjectStructureCoroutine(baseStructureProject)
    }
    try {
        var exportFile: File? = null
        val exportResult = withContext(Dispatchers.IO) {
            baseStructureProject.exportJsonToZipFile(null, true)
        }
        if (!exportResult.isStatusOk) {
            a_2.b("Error exporting:${exportResult.msg}")
            withContext(Dispatchers.Main) {
                treeviewFragment.getProgressDialog()?.i()
                Dialogs.showError2(
                    message = """
                                    ${fragment.W().getString(R.string.export_project_error)}
                                    ${exportResult.msg}
                                    """.trimIndent(),
                    context = fragment.p()
                )
            }
        }
        exportFile = exportResult.exportFile
        // A warning ends the flow here: the upload never starts, and the user only gets the
        // support dialog. The confirm callback runs only when projectName is not null.
        if (exportResult.errorWarning) {
            withContext(Dispatchers.Main) {
                Dialogs.showSupportDialog(
                    title = fragment.W().getString(R.string.project_exported),
                    message = """${fragment.W().getString(R.string.export_project_finished)}
                                ${(exportFile as File).absolutePath}
                                ${fragment.W().getString(R.string.export_project_mesm_error_description)}
                                ${exportResult.msg}""",
                    context = fragment.p(),
                    threadCoroutine = { view ->
                        if(projectName != null) {
                            treeviewFragment.onExportWarningConfirmed(fragment, projectName)
                        }
                    }
                )
            }
            return
        }

        // Each progress update becomes text such as "42 % \n\n (420 kB / 1000 kB)".
        val currentProgressDialog = object : UploadFileRequest.UploadProgressListener {
            override fun onProgress(uploadInfo: UploadInfo) {
                treeviewFragment.getProgressDialog()?.g(uploadInfo.percent.toString() + " % \n\n" +
                        " (" + uploadInfo.uploadedKb + " kB / " + uploadInfo.totalKb + " kB)")
            }
        }

        // The zip is sent with the generic binary type, whatever it contains.
        val uploadFileRequest = UploadFileRequest(exportFile as File, "application/octet-stream", currentProgressDialog)
        // No file transfer available means no response
        val response = FileTransferFactory.getFileTransfer()?.sendFile(uploadFileRequest)
        // Dialogs have to be built on the main thread, so the outcome is handled inside
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            treeviewFragment.getProgressDialog()?.i()
            if (response != null && response!!.d()) {
                a_2.a("Uploaded [$projectName]\nto\n${FileTransferFactory.getHost()} \n\n\nreponse:\n${response!!.f()}")
                c_2(fragment.requireActivity())
                    .t(R.string.info_title)
                    .j(R.string.share_patorganizer_response)
                    .q { dialog ->
                        dialog.dismiss()
                    }
                    .show()
            } else {
                a_2.a("Error uploading [$projectName]\nto\n${FileTransferFactory.getHost()} \n\n\nreponse:\n${response?.f()}")

                treeviewFragment.getProgressDialog()?.i()
                // 413 is the HTTP status for a payload that is too large, and it gets its own
                // message. A null response or any other value falls through to the generic error.
                if(response?.b() == 413) {
                    c_2(fragment.requireActivity())
                        .t(R.string.error)
                        .j(R.string.share_projects_patorganizer_error_too_large)
                        .show()
                } else {
                    c_2(fragment.requireActivity())
                        .t(R.string.error)
                        .j(R.string.share_projects_patorganizer_error)
                        .show()
                }
            }
        }
    } catch (e: IOException) {
        Log.e("APAT>Treeview", "Exception", e)
        Dialogs.showError2(
            message = """
                                ${fragment.W().getString(R.string.export_project_error)}
                                ${e.localizedMessage}
                                """.trimIndent(),
            context = fragment.p()
        )
    } catch (e: PatlinkExportException) {
        a_2.b("Problem exporting to patorganizer:%s", e.message)
        Dialogs.showError2(
            message = """
                                ${fragment.W().getString(R.string.export_project_error)}
                                ${e.localizedMessage}
                                """.trimIndent(),
            context = fragment.p()
        )
    }
}
