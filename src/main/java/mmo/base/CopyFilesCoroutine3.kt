/*
 * Copies a whole document-tree folder into another folder with the SimpleStorage copyFolderTo
 * extension, passing the source folder's name as the name for the copy. The callback only logs
 * each stage under the FILES tag. On completion or failure it shows a short toast with the file
 * counts or the error code, so the user learns the outcome only through that toast.
 */
package mmo.base

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.anggrayudi.storage.callback.FolderCallback
import androidx.documentfile.provider.DocumentFile
import com.anggrayudi.storage.file.copyFolderTo

suspend fun CopyFilesCoroutine3(sourceDir: DocumentFile?, destDir: DocumentFile?, context: Context) {
    // A null source or destination ends the call silently, with no log and no toast.
    if (sourceDir == null || destDir == null) return

    sourceDir.copyFolderTo(context, destDir, false, sourceDir.name, object : FolderCallback() {
        override fun onPrepare() {
            Log.i("FILES", "Simple storage prepare")
        }

        override fun onContentConflict(
            destinationFolder: DocumentFile,
            conflictedFiles: MutableList<FolderCallback.FileConflict>,
            action: FolderCallback.FolderContentConflictAction
        ) {
            Log.i("FILES", "We got conflicts")
            // Conflict handling is left to the base callback; this override only adds a log line.
            super.onContentConflict(destinationFolder, conflictedFiles, action)
        }

        override fun onCountingFiles() {
            Log.i("FILES", "Simple storage counting")
        }

        override fun onStart(folder: DocumentFile,
                       totalFiles: Int, workerThread: Thread)
                : Long {
            Log.i("FILES", "Simple storage start ${folder.name} TO COPY $totalFiles")
            // The returned 1000 is the interval, in milliseconds, between onReport calls while the
            // copy runs.
            return 1000
        }

        override fun onReport(report: FolderCallback.Report) {
            // Progress is truncated to a whole percent, so 42.9 is logged as 42%.
            val percent = report.progress.toInt()
            val copiedFiles = report.fileCount
            Log.d("FILES", "onReport() -> $percent% | Copied $copiedFiles files")
        }

        override fun onCompleted(result: FolderCallback.Result) {
            Log.i("FILES", "Simple storage completed")
            Toast.makeText(context, "Copied ${result.totalCopiedFiles} of ${result.totalFilesToCopy} files", Toast.LENGTH_SHORT).show()
        }

        override fun onFailed(errorCode: FolderCallback.ErrorCode) {
            Log.e("FILES", "An error has occurred: $errorCode")
            Toast.makeText(context, "An error has occurred: $errorCode", Toast.LENGTH_SHORT).show()
        }
    })
}
