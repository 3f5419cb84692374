/*
 * Copies a folder chosen through the storage access framework into a target folder and shows
 * progress in a dialog the user cannot cancel. The copy is handed to the storage library's
 * copyFolderTo extension, which calls back into the anonymous FolderCallback. onPrepare builds the
 * dialog, onCountingFiles and onReport update its text and bar, and onFailed or onCompleted
 * dismiss it and show a toast. The callback's own fields keep the views made in onPrepare for the
 * later callbacks.
 */
package mmo.base

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import si.melnerix.apat.R
import com.afollestad.materialdialogs.MaterialDialog
import com.anggrayudi.storage.callback.FolderCallback
import com.anggrayudi.storage.file.copyFolderTo
import androidx.documentfile.provider.DocumentFile

fun CopyFilesCoroutine2(
    source: DocumentFile?,
    target: DocumentFile?,
    context: Context,
    fragment: treeviewFragment
) {
    // A null source or target ends the call silently, with no dialog, log or toast.
    if (source == null) return
    if (target == null) return
    source.copyFolderTo(
        context,
        target,
        false,
        source.name,
        object : FolderCallback() {
            // These stay null until onPrepare runs, which is why the later callbacks reach them
            // through safe calls.
            private var dialog: MaterialDialog? = null
            private var statusText: TextView? = null
            private var progressBar: ProgressBar? = null
            override fun onPrepare() {
                dialog = MaterialDialog(fragment.activity!!)
                    .cancelable(false)
                    .apply { view.contentLayout.addCustomView(R.layout.dialog_copy_progress, null, false, false, false) }
                statusText = dialog!!.view.contentLayout.customView!!.findViewById<TextView>(R.id.tvProgressStatus)
                statusText!!.text = context.getString(R.string.preparing_to_copy)
                progressBar = dialog!!.view.contentLayout.customView!!.findViewById<ProgressBar>(R.id.progressCopy)
                progressBar!!.setIndeterminate(true)
                dialog!!.show()
            }

            override fun onFailed(errorCode: FolderCallback.ErrorCode) {
                dialog?.dismiss()
                Log.e("FILES", "An error has occurred: $errorCode")
                Toast.makeText(context, "An error has occurred: $errorCode", Toast.LENGTH_SHORT).show()
            }

            override fun onReport(report: FolderCallback.Report) {
                Log.d(
                    "FILES",
                    "onReport() -> ${report.progress.toInt()}% | Copied ${report.fileCount} files"
                )
                statusText?.text = "${report.progress.toInt()}%"
                // The first report switches the bar from the spinner set in onPrepare to a
                // percentage; toInt truncates, so 42.9 shows as 42%.
                progressBar?.isIndeterminate = false
                progressBar?.progress = report.progress.toInt()
            }

            // Returns 1000 for every folder; the library takes this as the interval in
            // milliseconds between onReport calls.
            override fun onStart(
                folder: DocumentFile,
                bytesMoved: Int,
                workerThread: Thread
            ): Long = 1000

            override fun onCountingFiles() {
                statusText?.text = fragment.getString(R.string.counting_files)
            }

            override fun onCompleted(result: FolderCallback.Result) {
                dialog?.dismiss()
                Log.i("FILES", "Simple storage completed")
                Toast.makeText(
                    context,
                    "Copied ${result.totalCopiedFiles} of ${result.totalFilesToCopy} files",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    )
}
