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
import app.tasks2.m_2

fun CopyFilesCoroutine2(
    source: y1.a_2?,
    target: y1.a_2?,
    context: Context,
    fragment: treeviewFragment
) {
    // If either endpoint is null, nothing is copied and no dialog is shown.
    if (source == null) return
    if (target == null) return
    m_2.q(
        target,
        context,
        source,
        false,
        target.j(),
        object : c_2() {
            // These are set only once f() has run. The other callbacks use safe calls, so they do
            // nothing when f() has not run.
            private var dialog: m3.c_2? = null
            private var statusText: TextView? = null
            private var progressBar: ProgressBar? = null
            override fun f() {
                dialog = m3.c_2(fragment.p()!!)
                    .a(false)
                    .b(R.layout.dialog_copy_progress)
                statusText = dialog!!.c().findViewById<TextView>(R.id.tvProgressStatus)
                statusText!!.text = context.getString(R.string.preparing_to_copy)
                progressBar = dialog!!.c().findViewById<ProgressBar>(R.id.progressCopy)
                // The bar stays indeterminate until the first report gives a percentage.
                progressBar!!.setIndeterminate(true)
                dialog!!.show()
            }

            override fun e(errorCode: c_2.a_2) {
                // Without this, the progress dialog would stay open after the copy stops on an
                // error.
                dialog?.dismiss()
                Log.e("FILES", "An error has occurred: $errorCode")
                Toast.makeText(context, "An error has occurred: $errorCode", Toast.LENGTH_SHORT).show()
            }

            override fun g(report: c_2.c_3) {
                Log.d(
                    "FILES",
                    "onReport() -> ${report.b().toInt()}% | Copied ${report.a()} files"
                )
                // toInt truncates, so a report of 37.8 shows "37%".
                statusText?.text = "${report.b().toInt()}%"
                progressBar?.isIndeterminate = false
                progressBar?.progress = report.b().toInt()
            }

            // This always returns 1000 for every folder, whatever the byte count or thread.
            override fun k(
                folder: y1.a_2,
                bytesMoved: Int,
                workerThread: Thread
            ): Long = 1000

            override fun j() {
                statusText?.text = fragment.e0(R.string.counting_files)
            }

            override fun c(result: c_2.d_2) {
                dialog?.dismiss()
                Log.i("FILES", "Simple storage completed")
                Toast.makeText(
                    context,
                    "Copied ${result.a()} of ${result.b()} files",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    )
}
