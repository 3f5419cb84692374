/*
 * Closes the progress dialog, reports the import outcome and refreshes the fragment's list.
 */
package drateRex.autotestsSelection

import si.melnerix.apat.R
import app.util.Dialogs

class ShowImportResultJob(
    private val fragment: AutotestSelectionFragment,
    private val count: Int?
) {

    fun invokeWith() {
        fragment.dismissProgressDialog()
        // A null count is treated as zero, so both null and 0 show the importing-error message
        // instead of a count.
        if ((count ?: 0) > 0) {
            Dialogs.showErrorMessage(fragment.activity, String.format(fragment.getString(R.string.autotests_imported), count))
        } else {
            Dialogs.showErrorMessage(fragment.activity, fragment.getString(R.string.autotests_importing_error))
        }
        fragment.refreshList()
    }
}
