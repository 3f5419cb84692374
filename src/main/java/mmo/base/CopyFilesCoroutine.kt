package mmo.base

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import androidx.documentfile.provider.DocumentFile

import com.anggrayudi.storage.file.copyFolderTo

/**
 * Copies files asynchronously using CopyFilesCoroutine class.
 * @param destination The destination directory.
 * @param source The source directory.
 * @param context The application context.
 * @param fragment The fragment invoking the operation.
 */
class CopyFilesCoroutine(
    private val destination: DocumentFile?,
    private val source: DocumentFile?,
    private val context: Context,
    private val fragment: treeviewFragment
) {
    suspend fun invokeWith(scope: CoroutineScope) {
        // Copying starts only when both source and destination are set; otherwise nothing happens.
        if (destination != null && source != null) {
            // Progress, completion and errors are reported through FileCopyCallbacks.
            source.copyFolderTo(context, destination, false, source.name, FileCopyCallbacks(fragment, context))
        }
    }
}
