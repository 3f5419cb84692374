/*
 * Reports the result of a save to the user with a long toast and then stops the fragment's loading
 * indicator, which must be non-null by then.
 */
package mmo.base

import android.widget.Toast
import si.melnerix.apat.R

class SaveResultListener(private val fragment: treeviewFragment) : mmo.base.TreeviewCallback {
    override fun onSaveFailed() {
        Toast.makeText(fragment.activity, fragment.getString(R.string.save_failed), Toast.LENGTH_LONG)
            .show()
        fragment.loadingIndicator!!.stopLoading()
    }

    override fun onSaveOk() {
        Toast.makeText(fragment.activity, fragment.getString(R.string.save_ok), Toast.LENGTH_LONG).show()
        fragment.loadingIndicator!!.stopLoading()
    }
}
