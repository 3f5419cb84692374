package mmo.base

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import y1.a_2

import app.tasks2.m_2

/**
 * Copies files asynchronously using CopyFilesCoroutine class.
 * @param destination The destination directory.
 * @param source The source directory.
 * @param context The application context.
 * @param fragment The fragment invoking the operation.
 */
class CopyFilesCoroutine(
    private val destination: a_2?,
    private val source: a_2?,
    private val context: Context,
    private val fragment: treeviewFragment
) {
    suspend fun invokeWith(scope: CoroutineScope) {
        // Copying starts only when both source and destination are set; otherwise nothing happens.
        if (destination != null && source != null) {
            // Progress, completion and errors are reported through FileCopyCallbacks.
            m_2.q(source, context, destination, false, source.j(), FileCopyCallbacks(fragment, context))
        }
    }
}
