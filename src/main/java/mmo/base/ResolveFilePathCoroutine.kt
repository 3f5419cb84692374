package mmo.base

import android.net.Uri
import files.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import si.melnerix.apat.PatApplication
import app.storage.UriFileCopier

/**
 * Returns an absolute path, or null if nothing was picked, the copied file's name has neither
 * ".padfx" nor ".apat" in it, or copying fails.
 */
suspend fun ResolveFilePathCoroutine(filePickerResult: Uri?): String? {
    // Check if filePickerResult is null
    if (filePickerResult == null) {
        return null
    }

    // Copy the picked file to a local file
    var filename: String? = null
    try {
        val myFile = UriFileCopier.copyUriToFile(PatApplication.getContext(), filePickerResult)
        filename = myFile.absolutePath
        AppLogger.instance.log("Import:$filename")

        if (!myFile.name.contains(".padfx") && !myFile.name.contains(".apat")) {
            return null
        }

        // Paths containing "null" are resolved again from the URI
        if (filename.contains("null")) {
            filename = FileUtils.getPathFromUri(PatApplication.getContext(), filePickerResult)
        }
    } catch (e: Exception) {
        AppLogger.instance.log("Import failed: ${e.stackTraceToString()}")
        // Switch to the Main dispatcher to update UI
        withContext(Dispatchers.Main) {
            treeviewFragment.hostActivity?.refresh()
        }
        // Any failure while copying yields null, after the host has been refreshed on Main.
        filename = null
    }

    return filename
}
