package mmo.base

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import settings.AppSettings
import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PatlinkExportException
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFParseException
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.IOException

/**
 * Exports the project named by the intent to a zip file and reports the result on the main thread.
 */
suspend fun exportProjectSuspend(
    intent: Intent?,
    fragment: treeviewFragment,
    needUpload: Boolean,
    MESM_export_request_code: Int
) {
    // A null intent throws here, and a missing extra passes null to the project lookup.
    val uniqueName = intent!!.getStringExtra("projectGuidName")
    val project = InterLayerBase.getProjectWithGuid(uniqueName)
    treeviewFragment.getStructureTree()!!.setProject(project)

    // With no project there is nothing to export, so only the generic error dialog is shown.
    if (project == null) {
        withContext(Dispatchers.Main) { showExportErrorSuspend(fragment) }
        return
    }

    // A parse failure is logged, and the export stops with the generic error dialog.
    try {
        project.LoadProjectStructureObjects()
    } catch (e: PADFParseException) {
        e.printStackTrace()
        Log.e("APAT>Treeview", "Error parsing project file")
        withContext(Dispatchers.Main) { showExportErrorSuspend(fragment) }
        return
    }

    val holder = Ref.ObjectRef<File?>()
    val local = fragment.context?.applicationContext?.let { context -> AppSettings(context).readValue() }

    try {
        val status = project.exportJsonToZipFile(null, needUpload)
        // A failed status shows its dialog and stops the steps below.
        if (!status.isStatusOk) {
            AppLogger.instance.log("Error exporting:${status.msg}")

            withContext(Dispatchers.Main) { showExportStatusErrorSuspend(fragment, status) }
            return
        }

        // This is set before the branches so the success dialog and the final apply step see the
        // file.
        holder.element = status.exportFile

        if (status.errorWarning) {
            withContext(Dispatchers.Main) { showExportSuccessSuspend(fragment, holder, status, uniqueName) }
        } else if (MESM_export_request_code == 20010) {
            treeviewFragment.sendExportFile(fragment, local, holder.element!!)

            treeviewFragment.getProgressView()?.refresh()
        }
    } catch (e: IOException) {
        Log.e("APAT>Treeview", "Exception", e)

        withContext(Dispatchers.Main) { showIoErrorSuspend(fragment, e) }
    } catch (e: PatlinkExportException) {
        Log.e("APAT>Treeview", "Problem exporting to patlink:${e.message}")

        withContext(Dispatchers.Main) { showPatlinkErrorSuspend(fragment, e) }
    }

    /**
     * Apply the new project file if there is one
     */
    if (MESM_export_request_code == 20011) {
        // This runs even after a caught exception, so the holder may still be null.
        withContext(Dispatchers.Main) { applyExportFileSuspend(holder, fragment) }
    }
}
