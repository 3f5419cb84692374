/*
 * Handles the outcome of deleting a tree item. Both paths post a disabled bus message and refresh
 * the tree; failure also shows an error dialog, and specific negative result codes show a toast.
 */
package mmo.base

import android.widget.Toast

import events.BusMessage

import si.melnerix.apat.R

import app.util.AsyncCaller
import app.util.Dialogs

import org.greenrobot.eventbus.EventBus

class TreeItemDeleteCallback(private val fragment: treeviewFragment) : AsyncCaller.Callback {
    override fun onProgress(message: String) = Unit

    override fun onSuccess(resultObject: Any?) {
        // The result must be a Number, or this cast throws.
        onDeleteResult((resultObject as Number).toInt())
    }

    override fun onFailure(exception: Exception) {
        val busMessage = BusMessage()
        busMessage.setEnabled(false)
        EventBus.getDefault().post(busMessage)
        Dialogs.showErrorDialog(fragment.activity, exception.toString())
        val tree = treeviewFragment.getStructureTree()!!
        tree.refresh(false)
    }

    fun onDeleteResult(result: Int) {
        val busMessage = BusMessage()
        busMessage.setEnabled(false)
        EventBus.getDefault().post(busMessage)
        // The codes -1 and -2 each map to a message, while any other value, such as 0, only
        // refreshes the tree.
        if (result == -1) Toast.makeText(fragment.activity, fragment.getString(R.string.root_element_cannot_be_deleted), Toast.LENGTH_LONG).show()
        if (result == -2) Toast.makeText(fragment.activity, fragment.getString(R.string.error_deleting_element), Toast.LENGTH_LONG).show()

        val tree = treeviewFragment.getStructureTree()!!
        tree.refresh(false)
    }
}
