package mmo.base

import android.content.Context
import android.util.Log
import android.widget.Toast
import w3.c_2
import y1.a_2
import app.tasks2.m_2

/**
 * Does nothing and shows no message unless both directories are given.
 */
suspend fun CopyFilesCoroutine3(sourceDir: a_2?, destDir: a_2?, context: Context) {
    if (sourceDir == null || destDir == null) return

    m_2.q(destDir, context, sourceDir, false, destDir.j(), object : c_2() {
        override fun f() {
            Log.i("FILES", "Simple storage prepare")
        }

        override fun i(
            destinationFolder: a_2,
            conflictedFiles: List<*>,
            action: c_2.b_2
        ) {
            Log.i("FILES", "We got conflicts")
            // Logs the conflict, then keeps the inherited conflict handling unchanged.
            super.i(destinationFolder, conflictedFiles, action)
        }

        override fun j() {
            Log.i("FILES", "Simple storage counting")
        }

        override fun k(folder: a_2,
                       totalFiles: Int, workerThread: Thread)
                : Long {
            Log.i("FILES", "Simple storage start ${folder.j()} TO COPY $totalFiles")
            return 1000
        }

        override fun g(report: c_2.c_3) {
            // toInt() drops any fraction, so a report of 99.9 is logged as 99.
            val percent = report.b().toInt()
            val copiedFiles = report.a()
            Log.d("FILES", "onReport() -> $percent% | Copied $copiedFiles files")
        }

        override fun c(result: c_2.d_2) {
            Log.i("FILES", "Simple storage completed")
            // Only the final result is shown to the user; progress reports go to the log only.
            Toast.makeText(context, "Copied ${result.a()} of ${result.b()} files", Toast.LENGTH_SHORT).show()
        }

        override fun e(errorCode: c_2.a_2) {
            Log.e("FILES", "An error has occurred: $errorCode")
            Toast.makeText(context, "An error has occurred: $errorCode", Toast.LENGTH_SHORT).show()
        }
    })
}
