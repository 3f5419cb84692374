/*
 * Imports a project file by path: BaseStructureProject.CreateFromImport builds the project, then
 * the main thread refreshes the host activity and shows a dialog that matches the import status.
 * The import itself runs on the caller's dispatcher, and only the UI work switches to Main.
 * fileRef is shared with the caller and receives the File when the path exists.
 */
package mmo.base

import files.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import si.melnerix.apat.R
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.ProjectImportStatus
import logging.AppLogger
import app.util.Dialogs
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun ImportFileCoroutine(filename: String?, fileRef: Ref.ObjectRef<File?>, fragment: treeviewFragment) {
    // A null name means no usable file was chosen, so the user is told which extensions are
    // accepted and nothing is imported.
    if (filename == null) {
        withContext(Dispatchers.Main) {
            treeviewFragment.hostActivity?.refresh()
            Dialogs.showAlertDialogSafe(
                fragment.getString(R.string.info_title),
                fragment.getString(R.string.wrong_import_file_selected, ".padfx / .apat"),
                fragment.activity
            )
        }
        return
    }

    // When the path does not exist, fileRef keeps whatever it held before, and that earlier value
    // is what gets imported.
    if (FileUtils.fileExists(filename)) {
        fileRef.element = File(filename)
    }

    // Logs " missing " in place of a path when fileRef holds null.
    AppLogger.instance.log("Import:${fileRef.element?.absolutePath ?: " missing "}")

    val importResult = BaseStructureProject.CreateFromImport(fileRef.element)

    withContext(Dispatchers.Main) {
        treeviewFragment.hostActivity?.refresh()
        // Statuses not listed here fall to else and show no dialog, though the activity has
        // already been refreshed.
        when (importResult.b) {
            ProjectImportStatus.OK -> {
                // Display success dialog
                Dialogs.showMessageDialog(fragment.resources.getString(R.string.project_imported), fragment.resources.getString(R.string.import_project_finished), fragment.activity)
            }
            ProjectImportStatus.ERROR_IMPORTING -> {
                // Display error dialog
                Dialogs.showError2(
                    fragment.resources.getString(R.string.import_project_error),
                    fragment.activity
                )
            }
            ProjectImportStatus.ERROR_PROJECT_IS_FROM_AMEMS_MESM -> {
                // Display amems error dialog
                Dialogs.showError2(
                    fragment.resources.getString(R.string.error_mesm_project_loaded),
                    fragment.activity
                )
            }
            // A null status gets the same message as ERROR_IMPORTING.
            null -> {
                // Display generic error dialog
                Dialogs.showError2(
                    fragment.resources.getString(R.string.import_project_error),
                    fragment.activity
                )
            }
            else -> {}
        }
    }
}
