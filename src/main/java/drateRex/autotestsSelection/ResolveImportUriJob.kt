/*
 * Copies the content at the URI into a local file and returns that file's path. It returns null
 * when the URI is null, the copy throws, or the path lacks the exported autotests extension.
 */
package drateRex.autotestsSelection

import android.net.Uri
import files.WrappedText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.apat.PatApplication
import app.storage.UriFileCopier

class ResolveImportUriJob(private val uri: Uri?) {

    suspend fun invokeWith(): String? {
        val nonNullUri = uri ?: return null
        try {
            val tmpFile = UriFileCopier
                .copyUriToFile(PatApplication.getContext(), nonNullUri)
            val path = tmpFile.absolutePath
            AppLogger.instance.log("Import:$path")
            // The extension is checked first, so only paths that pass it reach the "null" test
            // below.
            if (!path.endsWith(BaseStructureProject.EXPORTED_AUTOTESTS_EXTENSION))
                return null
            // A path ending in "null" is replaced by the path WrappedText derives from the
            // original URI.
            return if (path.endsWith("null"))
                WrappedText.getPathFromUri(PatApplication.getContext(), nonNullUri)
            else path
        } catch (ex: Exception) {
            // The stack trace is logged and the failure becomes a null result, which
            // ImportFileTask reports as a wrong file choice.
            AppLogger.instance.log("Import failed: ${ex.stackTraceToString()}")
            withContext(Dispatchers.Default) {
                NoOpBlock().invokeWith()
            }
            return null
        }
    }
}
