/*
 * Finishes an import on the main thread. A null path means the chosen file was rejected, so the
 * user is told the expected extension. Otherwise the path is stored in the shared fileRef, logged,
 * and loading goes on through the fragment. If nothing ends up in fileRef, an import error is
 * shown.
 */
package drateRex.autotestsSelection

import files.WrappedText
import java.io.File
import kotlin.jvm.internal.Ref
import logging.AppLogger
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.apat.R
import app.util.Dialogs

class ImportFileTask(
    private val path: String?,
    private val fragment: AutotestSelectionFragment,
    private val fileRef: Ref.ObjectRef<File?>
) {

    suspend fun invokeWith() {
        if (path == null) {
            val ext = BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION
            val message = fragment.getString(R.string.wrong_import_file_selected, ext)
            Dialogs.showAlertDialogSafe(
                fragment.getString(R.string.info_title),
                message,
                fragment.activity
            )
        } else {
            // Only a recognised file path replaces fileRef; otherwise any File the caller already
            // put there is kept and used below.
            if (WrappedText.isFilePath(path)) {
                fileRef.element = File(path)
            }

            // Logs " missing " when fileRef holds no file.
            val message = "Import:" + (fileRef.element?.absolutePath ?: " missing ")
            AppLogger.instance.log(message)

            val file = fileRef.element
            if (file != null) {
                // The same absolute path is passed for both path arguments.
                AutotestSelectionFragment.continueLoad(
                    fragment,
                    file.absolutePath,
                    file.absolutePath
                )
            } else {
                Dialogs.showError2(
                    fragment.resources.getString(R.string.import_project_error),
                    fragment.activity
                )
            }
        }
    }
}
