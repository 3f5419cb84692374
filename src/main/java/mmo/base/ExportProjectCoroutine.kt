/*
 * Exports a project to a zip file, uploads it through the app's file transfer and reports the
 * outcome in dialogs. The steps run in a fixed order: load the project structure, build the zip,
 * stop with a dialog if the export failed or gave warnings, and upload only a clean export.
 * Loading and zip export run on the IO dispatcher, and the result dialogs after those steps and
 * after the upload are shown on the main dispatcher. The progress dialog kept by treeviewFragment
 * is updated by the upload listener and dismissed when the export fails or the upload returns.
 */
package mmo.base

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.io.IOException
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PatlinkExportException
import si.melnerix.apat.R
import upload.FileTransferFactory
import upload.UploadFileRequest
import upload.UploadInfo
import app.util.Dialogs
import logging.AppLogger

suspend fun ExportProjectCoroutine(
    fragment: treeviewFragment,
    baseStructureProject: BaseStructureProject,
    projectName: String?
) {
    // Structure loading finishes on the IO dispatcher before the zip export starts, so both
    // file-heavy steps stay off the main thread and run in this order. A parse failure stops the
    // upload with the generic export error.
    val loaded = withContext(Dispatchers.IO) {
        LoadProjectStructureCoroutine(baseStructureProject).invokeWith(this)
    }
    // A false result from the structure load skips both export and upload.
    if (!loaded) {
        withContext(Dispatchers.Main) { showExportErrorSuspend(fragment) }
        return
    }
    try {
        // This is set only after a successful export, and the later casts to File rely on
        // exportResult having supplied the file.
        var exportFile: File? = null
        val exportResult = withContext(Dispatchers.IO) {
            baseStructureProject.exportJsonToZipFile(null, true)
        }
        // A failed export logs the library message, closes the progress dialog and shows that
        // message below the generic export error text.
        if (!exportResult.isStatusOk) {
            AppLogger.instance.error("Error exporting:${exportResult.msg}")
            withContext(Dispatchers.Main) {
                treeviewFragment.getProgressDialog()?.dismiss()
                Dialogs.showError2(
                    """
                                    ${fragment.resources.getString(R.string.export_project_error)}
                                    ${exportResult.msg}
                                    """.trimIndent(),
                    fragment.activity
                )
            }
            return
        }
        exportFile = exportResult.exportFile
        // An export that finished with warnings is not uploaded: the user sees the zip path and
        // warning text, and confirming the dialog hands over to onExportWarningConfirmed only when
        // a project name is known.
        if (exportResult.errorWarning) {
            withContext(Dispatchers.Main) {
                Dialogs.showSupportDialog(
                    fragment.resources.getString(R.string.project_exported),
                    "${fragment.resources.getString(R.string.export_project_finished)}\n${(exportFile as File).absolutePath}\n${fragment.resources.getString(R.string.export_project_mesm_error_description)}\n${exportResult.msg}",
                    fragment.activity,
                    { view ->
                        if(projectName != null) {
                            treeviewFragment.onExportWarningConfirmed(fragment, projectName)
                        }
                    }
                )
            }
            return
        }

        // Each progress update becomes text such as "42 % \n\n (420 kB / 1000 kB)", shown on the main thread.
        val currentProgressDialog = object : UploadFileRequest.UploadProgressListener {
            override fun onProgress(uploadInfo: UploadInfo) {
                fragment.activity?.runOnUiThread {
                    treeviewFragment.getProgressDialog()?.setMessage(uploadInfo.percent.toString() + " % \n\n" +
                            " (" + uploadInfo.uploadedKb + " kB / " + uploadInfo.totalKb + " kB)")
                }
            }
        }

        // The zip is sent as a generic binary body, and the listener above reports its progress.
        val uploadFileRequest = UploadFileRequest(exportFile as File, "application/octet-stream", currentProgressDialog)
        // No file transfer available means no response
        val response = FileTransferFactory.getFileTransfer()?.sendFile(uploadFileRequest)
        withContext(Dispatchers.Main) {
            treeviewFragment.getProgressDialog()?.dismiss()
            // Success needs both a response and an ok status, so a missing transfer ends in the
            // else branch.
            if (response != null && response!!.isOk) {
                AppLogger.instance.log("Uploaded [$projectName]\nto\n${FileTransferFactory.getHost()} \n\n\nreponse:\n${response!!.body}")
                MaterialDialog(fragment.requireActivity())
                    .title(R.string.info_title)
                    .message(R.string.share_patorganizer_response)
                    .positiveButton { dialog ->
                        dialog.dismiss()
                    }
                    .show()
            } else {
                // On failure the host and response body are logged as well, and the body reads
                // null when no response came back.
                AppLogger.instance.log("Error uploading [$projectName]\nto\n${FileTransferFactory.getHost()} \n\n\nreponse:\n${response?.body}")

                treeviewFragment.getProgressDialog()?.dismiss()
                // HTTP 413 means the server rejected the request as too large, so it gets its own
                // message; every other failure, including no response, gets the generic one.
                if(response?.code == 413) {
                    MaterialDialog(fragment.requireActivity())
                        .title(R.string.error)
                        .message(R.string.share_projects_patorganizer_error_too_large)
                        .show()
                } else {
                    MaterialDialog(fragment.requireActivity())
                        .title(R.string.error)
                        .message(R.string.share_projects_patorganizer_error)
                        .show()
                }
            }
        }
    } catch (e: IOException) {
        Log.e("APAT>Treeview", "Exception", e)
        Dialogs.showError2(
            """
                                ${fragment.resources.getString(R.string.export_project_error)}
                                ${e.localizedMessage}
                                """.trimIndent(),
            fragment.activity
        )
    } catch (e: PatlinkExportException) {
        // This failure is logged through AppLogger rather than Log, with the exception message in
        // the text.
        AppLogger.instance.error(String.format("Problem exporting to patorganizer:%s", e.message))
        Dialogs.showError2(
            """
                                ${fragment.resources.getString(R.string.export_project_error)}
                                ${e.localizedMessage}
                                """.trimIndent(),
            fragment.activity
        )
    }
}
