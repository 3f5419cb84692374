/*
 * Reports a failed import with a long toast and an error log entry carrying the exception message.
 * It then closes the progress dialog and refreshes the list.
 */
package drateRex.autotestsSelection

import android.util.Log
import android.widget.Toast
import si.melnerix.apat.R

class ShowImportErrorJob(
    private val fragment: AutotestSelectionFragment,
    private val exception: Exception
) {

    fun invokeWith() {
        Toast.makeText(fragment.activity, fragment.getString(R.string.autotests_importing_error), Toast.LENGTH_LONG).show()
        Log.e(AutotestSelectionFragment.getLogTag(), "Error importing autotests from file. " + exception.message)
        fragment.dismissProgressDialog()
        fragment.refreshList()
    }
}
