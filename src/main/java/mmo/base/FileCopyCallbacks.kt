/*
 * Shows a non-cancelable progress dialog for a folder copy and updates it from the storage
 * library's callbacks. onPrepare must run first because it creates the dialog, progress bar and
 * status text that the later callbacks update through safe calls. The bar starts indeterminate and
 * becomes determinate at the first progress report. Completion and failure both dismiss the dialog
 * and show a toast.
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

import androidx.documentfile.provider.DocumentFile

class FileCopyCallbacks(private val fragment: treeviewFragment, private val context: Context) : FolderCallback() {
    private var dialog: MaterialDialog? = null
    private var progressBar: ProgressBar? = null
    private var progressStatus: TextView? = null

    override fun onPrepare() {
        Log.i("FILES", "Simple storage prepare")
        val builder = MaterialDialog(fragment.activity!!)
            .cancelable(false)
        // The custom layout must contain the status text and progress bar looked up below, or the
        // non-null assertions throw.
        dialog = builder.apply { view.contentLayout.addCustomView(R.layout.dialog_copy_progress, null, false, false, false) }
        progressStatus = dialog!!.view.contentLayout.customView!!.findViewById(R.id.tvProgressStatus)
        progressStatus!!.text = context.getString(R.string.preparing_to_copy)
        progressBar = dialog!!.view.contentLayout.customView!!.findViewById(R.id.progressCopy)
        progressBar!!.isIndeterminate = true
        dialog!!.show()
    }

    override fun onCountingFiles() {
        progressStatus?.text = fragment.getString(R.string.counting_files)
        Log.i("FILES", "Simple storage counting")
    }

    override fun onReport(value: FolderCallback.Report) {
        onCopyProgress(value)
    }

    override fun onCompleted(value: FolderCallback.Result) {
        onCopyComplete(value)
    }

    override fun onFailed(value: FolderCallback.ErrorCode) {
        onCopyError(value)
    }

    override fun onStart(folder: DocumentFile, fileCount: Int, workerThread: Thread): Long {
        return 1000
    }

    //Callback to copy task
    fun onCopyComplete(value: FolderCallback.Result) {
        dialog?.dismiss()
        Log.i("FILES", "Simple storage completed")
        // Reports the counts from the result, for example "Copied 8 of 10 files" when two files
        // were not copied.
        Toast.makeText(
            context,
            "Copied " + value.totalCopiedFiles + " of " + value.totalFilesToCopy + " files",
            Toast.LENGTH_SHORT
        )
            .show()
    }

    fun onCopyError(value: FolderCallback.ErrorCode) {
        dialog?.dismiss()
        // The error code is logged and also shown to the user in its string form.
        Log.e("FILES", "An error has occurred: $value")
        Toast.makeText(context, "An error has occurred: $value", Toast.LENGTH_SHORT).show()
    }

    fun onCopyProgress(progress: FolderCallback.Report) {
        // Progress is truncated to an integer, so 42.9 shows as "42%" and sets the bar to 42.
        progressStatus?.text = progress.progress.toInt().toString()+ "%"
        progressBar?.isIndeterminate = false
        progressBar?.progress = progress.progress.toInt()
        Log.i("COUNT",  progress.progress.toInt().toString())
    }
}
