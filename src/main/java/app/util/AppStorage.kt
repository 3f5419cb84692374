package app.util

import android.content.Context
import android.os.Environment
import java.io.File
import storage.StorageUtils

/**
 * Moves the app's folders (projects, imports, exports, logos) from the shared storage root, where
 * older versions kept them, into the app's own storage. Files already there are kept.
 */
fun moveToAppStorage(context: Context) {
    @Suppress("DEPRECATION")
    val oldRoot = File(Environment.getExternalStorageDirectory(), "Ventora")
    if (!oldRoot.isDirectory) return
    val newRoot = File(StorageUtils.getRoot(context), "Ventora")
    oldRoot.walkTopDown().filter { it.isFile }.forEach { file ->
        val target = File(newRoot, file.relativeTo(oldRoot).path)
        if (!target.exists()) {
            target.parentFile?.mkdirs()
            if (!file.renameTo(target)) {
                file.copyTo(target)
                file.delete()
            }
        }
    }
}
