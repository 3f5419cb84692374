/*
 * Looks up a project by the GUID carried in the intent, binds it to the structure tree, loads its
 * structure objects and exports it to a zip file that is then shared. Request code 20006 writes
 * into the activity's external cache directory and shares on the main thread; any other code
 * passes a null directory and shares through a file-provider authority. In both branches an
 * IOException or PatlinkExportException is logged, the activity communicator is refreshed and an
 * error dialog is shown on the main thread. A missing project ends the job with a toast before any
 * export starts.
 */
package mmo.base

import android.content.Intent
import android.util.Log

import app.util.Dialogs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.PatlinkExportException
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFParseException
import si.melnerix.apat.R

import fileprovider.FileProviderHelper
import logging.AppLogger

import java.io.File
import java.io.IOException

class ExportProjectJob(val intent: Intent?, val requestCode: Int, val fragment: treeviewFragment, val withAttachments: Boolean) {

    suspend fun invokeOnScope(scope: CoroutineScope) {
        // A null intent or a null structure tree throws here, before the null-project check below.
        val project = InterLayerBase.getProjectWithGuid(intent!!.getStringExtra("projectGuidName"))
        val structureTree = treeviewFragment.getStructureTree()!!
        structureTree.setProject(project)

        if (project == null) {
            withContext(Dispatchers.Main) {
                Dialogs.showToast(fragment.requireContext(), fragment.getString(R.string.export_project_error))
            }
            return
        }
        // A missing export type falls back to an empty string, so the export call always gets a
        // non-null parameter string.
        val params = intent.getStringExtra("projectexportType") ?: ""

        // Load the project structure objects before exporting
        try {
            // A PADFParseException is only logged, and the export still runs with whatever
            // structure was loaded.
            project.LoadProjectStructureObjects()
        } catch (pe: PADFParseException) {
            pe.printStackTrace()
            Log.e("APAT>Treeview", "Error parsing project file")
        }
        // 20006 chooses the cache-directory path, and every other request code takes the
        // file-provider branch.
        if (requestCode == 20006) {
            // Write file to external cache directory
            val file: File?
            val externalCacheDir = fragment.requireActivity().externalCacheDir
            try {
                file = project.exportProjectToZipFile(
                    externalCacheDir,
                    treeviewFragment.exportFileName(fragment),
                    withAttachments,
                    params
                )
                // Refreshing and sharing touch UI objects, so they are switched to the main
                // dispatcher.
                withContext(Dispatchers.Main) {
                    treeviewFragment.getActivityCommunicator()?.refresh()
                    treeviewFragment.shareFile(fragment, file!!)
                }
            } catch (ioe: IOException) {
                AppLogger.error(ioe, "Exception " + ioe.message)
                withContext(Dispatchers.Main) {
                    treeviewFragment.getActivityCommunicator()?.refresh()
                    Dialogs.showError2(
                        (fragment.resources.getString(R.string.export_project_error) + " " + ioe.localizedMessage).trimIndent(),
                        fragment.activity
                    )
                }
            } catch (pee: PatlinkExportException) {
                AppLogger.warn("Problem exporting to patlink:" + pee.message)
                withContext(Dispatchers.Main) {
                    treeviewFragment.getActivityCommunicator()?.refresh()
                    Dialogs.showError2(
                        """
                                    ${fragment.resources.getString(R.string.export_project_error)}
                                    ${pee.localizedMessage}
                                    """.trimIndent(), fragment.activity
                    )
                }
            }
            // This refresh runs after success or any handled failure, on the caller's dispatcher
            // rather than Main, so the UI is refreshed a second time.
            treeviewFragment.getActivityCommunicator()?.refresh()
        } else if (requestCode != 20006) {
            var file: File?
            try {
                // A null directory leaves the choice of output location to exportProjectToZipFile.
                file = project.exportProjectToZipFile(
                    null,
                    treeviewFragment.exportFileName(fragment),
                    withAttachments,
                    params
                )
                // If the fragment has no context, the helper is never built and a null authority
                // is passed on.
                val fpBuilder = fragment.context?.applicationContext?.let { FileProviderHelper(it) }
                // Unlike the cache branch, sharing and refresh here run on the caller's dispatcher
                // without switching to Main.
                treeviewFragment.shareFileWithAuthority(fragment, fpBuilder?.authority, file!!)
                treeviewFragment.getActivityCommunicator()?.refresh()
            } catch (ioe: IOException) {
                AppLogger.warn("Exception " + ioe.message)
                withContext(Dispatchers.Main) {
                    treeviewFragment.getActivityCommunicator()?.refresh()
                    Dialogs.showError2(
                        """
                                    ${fragment.resources.getString(R.string.export_project_error)}
                                    ${ioe.localizedMessage}
                                    """.trimIndent(), fragment.activity
                    )
                }
            } catch (pee: PatlinkExportException) {
                AppLogger.warn("Problem exporting to patlink:" + pee.message)
                // Error UI is posted to the main dispatcher because this coroutine may be running
                // on a background thread.
                withContext(Dispatchers.Main) {
                    treeviewFragment.getActivityCommunicator()?.refresh()
                    Dialogs.showError2(
                        (""  + fragment.resources.getString(R.string.export_project_error) + " " + pee.localizedMessage).trimIndent(),
                        fragment.activity
                    )
                }
            }
        }
    }
}
