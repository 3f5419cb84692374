/*
 * Runs an import in two stages, sharing fileRef with the second. The chosen URI is resolved to a
 * local path on the IO dispatcher, then the path, or null, goes to ImportFileTask on the main
 * dispatcher.
 */
package drateRex.autotestsSelection

import android.net.Uri
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ImportAutotestsJob(
    private val scope: CoroutineScope,
    private val uri: Uri?,
    private val fragment: AutotestSelectionFragment,
    private val fileRef: Ref.ObjectRef<File?>
) {

    suspend fun invokeWith() {
        val path = scope.async(Dispatchers.IO) {
            ResolveImportUriJob(uri).invokeWith()
        }.await()
        withContext(Dispatchers.Main) {
            ImportFileTask(path, fragment, fileRef).invokeWith()
        }
    }
}
