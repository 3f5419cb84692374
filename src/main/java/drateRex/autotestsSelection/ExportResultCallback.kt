/*
 * Tells the user how an autotests export ended, through the fragment's dialogs, then passes the
 * result or error code on to the base callback. On both paths the dialog is skipped when the
 * fragment has no activity, but the superclass is still called.
 */
package drateRex.autotestsSelection

import callbacks.ResultCallback
import storage.util.ColorFormat
import si.melnerix.apat.R
import app.util.Dialogs

class ExportResultCallback(
    private val fragment: AutotestSelectionFragment,
    private val name: String
) : ResultCallback() {

    override fun onSuccess(result: Any) {
        // A detached fragment returns a null activity, and there would be nothing to host the
        // dialog.
        if (fragment.activity != null) {
            val r = fragment.resources
            // The exported name is wrapped in a colour read from the resources before it is
            // formatted into the message.
            val s = fragment.resources.getString(
                R.string.autotests_export_finished,
                ColorFormat.wrapWithColor(name, ColorFormat.toHexColor(r, R.color.ics_blue))
            )
            Dialogs.showMessageDialog(fragment.resources.getString(R.string.Info), s, fragment.activity)
        }
        super.onSuccess(result)
    }

    override fun onError(errorCode: Any?) {
        // A value that is not a ResultCallback.ErrorCode makes this cast throw before any dialog
        // is shown.
        showExportError(errorCode as ResultCallback.ErrorCode)
    }

    fun showExportError(errorCode: ResultCallback.ErrorCode) {
        if (fragment.activity != null) {
            Dialogs.showError2(
                fragment.resources.getString(R.string.export_project_error) + " " + errorCode.name,
                fragment.activity
            )
        }
        super.onError(errorCode)
    }
}
