package mmo.base

import android.content.Context
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import q3.b
import q3.c

import si.melnerix.apat.R

import w3.c_2

import y1.a_2

/**
 * Shows a progress dialog for a file copy and reports the result in a toast.
 */
class FileCopyCallbacks(private val fragment: treeviewFragment, private val context: Context) : c_2() {
    private var dialog: m3.c_2? = null
    private var progressBar: ProgressBar? = null
    private var progressStatus: TextView? = null

    override fun f() {
        Log.i("FILES", "Simple storage prepare")
        val builder = m3.c_2(fragment.activity!!)
            .a(false)
        dialog = builder.b(R.layout.dialog_copy_progress)
        progressStatus = dialog!!.c().findViewById(R.id.tvProgressStatus)
        progressStatus!!.text = context.getString(R.string.preparing_to_copy)
        progressBar = dialog!!.c().findViewById(R.id.progressCopy)
        // Stays indeterminate until onCopyProgress sets a value.
        progressBar!!.isIndeterminate = true
        dialog!!.show()
    }

    override fun j() {
        progressStatus?.text = fragment.getString(R.string.counting_files)
        Log.i("FILES", "Simple storage counting")
    }

    override fun g(value: c_2.c_3) {
        onCopyProgress(value)
    }

    override fun c(value: c_2.d_2) {
        onCopyComplete(value)
    }

    override fun e(value: c_2.a_2) {
        onCopyError(value)
    }

    /**
     * Always returns 1000, whatever the folder or file count.
     */
    override fun k(folder: a_2, fileCount: Int, workerThread: Thread): Long {
        return 1000
    }

    //Callback to copy task
    fun onCopyComplete(value: c_2.d_2) {
        // Null-safe, since the dialog exists only after the prepare step has run.
        dialog?.dismiss()
        Log.i("FILES", "Simple storage completed")
        Toast.makeText(
            context,
            "Copied " + value.a() + " of " + value.b() + " files",
            Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Dismisses the dialog on error as well, so it never stays open.
     */
    fun onCopyError(value: c_2.a_2) {
        dialog?.dismiss()
        Log.e("FILES", "An error has occurred: $value")
        Toast.makeText(context, "An error has occurred: $value", Toast.LENGTH_SHORT).show()
    }

    fun onCopyProgress(progress: c_2.c_3) {
        // Any fraction is dropped by toInt, so 42.7 shows as "42%".
        progressStatus?.text = progress.b().toInt().toString()+ "%"
        // Switches to a determinate bar once real progress arrives.
        progressBar?.isIndeterminate = false
        progressBar?.progress = progress.b().toInt()
        Log.i("COUNT",  progress.b().toInt().toString())
    }
}
