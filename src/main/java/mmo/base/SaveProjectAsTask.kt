package mmo.base

import android.os.AsyncTask
import android.util.Pair
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import app.measurements.ActivityCommunicator

import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.apat.PatApplication

import storage.StorageUtils

/**
 * Task to save the project as a new project.
 * @param projectToSave The project to save.
 * @param activity The activity communicator.
 * @param fragment The treeview fragment.
 * @param callback The callback to invoke on success or failure.
 */
class SaveProjectAsTask(
    private val projectToSave: BaseStructureProject?,
    private val activity: ActivityCommunicator?,
    private val fragment: treeviewFragment,
    private val callback: mmo.base.TreeviewCallback?
) : AsyncTask<BaseStructureProject, Void, Pair<Boolean, String?>>() {

    /**
     * Saves the project as a new project in the background.
     * @param params The project to save.
     * @return A Pair containing a boolean indicating success and the project's GUID.
     */
    override fun doInBackground(vararg params: BaseStructureProject): Pair<Boolean, String?> {
        // This argument only supplies the GUID returned with the result.
        val baseProject = params[0]
        val tree = treeviewFragment.getStructureTree()!!
        // An empty tree counts as success without calling saveProjectAs.
        val status = if (tree.nodeList.size > 0) {
            val currentTree = treeviewFragment.getStructureTree()!!
            // Saves projectToSave through the current tree's project, not params[0].
            currentTree.project.saveProjectAs(projectToSave)
        } else {
            true
        }
        // The GUID lets onPostExecute reload the newly saved project.
        return Pair(status, baseProject.get_GuId())
    }

    /**
     * Actions to perform after the project is saved as a new project.
     * @param status A Pair containing a boolean indicating success and the project's GUID.
     */
    override fun onPostExecute(status: Pair<Boolean, String?>) {
        if (status.first) {
            // The title is cleared before the project is reset and reloaded.
            activity!!.setTitle2("")
            if (fragment.activity != null) {
                Toast.makeText(fragment.activity, "File save OK.", Toast.LENGTH_LONG).show()
            }
            treeviewFragment.getStructureTree()!!.project.set_projectHasChanged(false)
            callback?.onSuccess()

            // Runs after callback.onSuccess and before the reload below.
            treeviewFragment.resetProject(fragment, null)

            val guid = status.second
            // The path is resolved on the main thread before the coroutine starts.
            val path = StorageUtils.getStorageDirectory(PatApplication.context, InterLayerBase.PROJECT_DIRECTORY, false)
            // Without a GUID the project is reset but not reloaded.
            if (guid != null) {
                // The reload is tied to the fragment's lifecycle and is cancelled when it is
                // destroyed.
                fragment.lifecycleScope.launch {
                    fragment.reloadProject(treeviewFragment.getStructureTree(), guid, path)
                }
            }
        } else {
            if (fragment.activity != null) {
                Toast.makeText(fragment.activity, "File save FAILED.", Toast.LENGTH_LONG).show()
            }
            callback?.onFailure()
        }
        // Refresh and saveChanges run after both outcomes.
        activity!!.refresh()
        activity.saveChanges()
    }
}
