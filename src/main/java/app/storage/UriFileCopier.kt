/*
 * Copies a content-uri document into a local file named after the document, inside the app's
 * external files directory, on the IO dispatcher. The name passes through resolveInside before any
 * bytes are written, and the resulting File is returned after the copy.
 */
package app.storage

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import storage.StorageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import si.melnerix.apat.PatApplication
import logging.AppLogger
import java.io.File
import java.io.IOException

abstract class UriFileCopier {
    companion object {
        // Copies the document behind the uri into the app's external files directory, logging before and after.
        @Suppress("Unused")
        @JvmStatic
        suspend fun copyUriToFile(context: Context?, uri: Uri): File = withContext(Dispatchers.IO) {
            val file = DocumentFile.fromSingleUri(PatApplication.getContext(), uri)
            AppLogger.logger.log(
                "File test can read: " + file?.canRead() + " name:" + file?.name + " length: " + file?.length() + " type:" + file?.type
            )
            // A null document name becomes the literal name "null" through toString.
            val target = resolveInside(context?.getExternalFilesDir(""), file?.name.toString())
            val parcelFileDescriptor = context?.contentResolver
            // The stream is null when the context or the document is null.
            val inputStream = file?.uri?.let { parcelFileDescriptor?.openInputStream(it) }
            StorageUtils.copyStream(inputStream, target.absolutePath)
            AppLogger.logger.log(
                "File test written: " + target.absolutePath + " name:" + target.name + " length: " + target.length() + " EXIST:" + target.exists()
            )
            target
        }

        private fun resolveInside(baseDir: File?, name: String): File {
            val target = File(baseDir, name)
            val base = (baseDir ?: File("")).canonicalFile
            // With base /files, the name "../x" resolves to /x and fails the prefix check. An
            // empty name resolves to /files itself and fails too, because the separator is
            // required.
            if (!target.canonicalPath.startsWith(base.path + File.separator)) {
                throw IOException("File name resolves outside of target directory: $name")
            }
            return target
        }
    }
}
