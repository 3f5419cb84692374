package mmo.base

import android.os.AsyncTask
import android.widget.Toast

import app.measurements.ActivityCommunicator

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.apat.PatApplication
import si.melnerix.apat.R

import app.tree.StructureTree

/**
 * Task to save the current project.
 * @param tree The structure tree.
 * @param activity The activity communicator.
 * @param callback The callback to invoke on success or failure.
 */
class SaveProjectTask(
    private val tree: StructureTree?,
    private val activity: ActivityCommunicator?,
    private val callback: mmo.base.TreeviewCallback?
) : AsyncTask<BaseStructureProject, Void, Boolean>() {

    /**
     * Saves the project in the background.
     * @param params The project to save.
     * @return True if saved successfully, false otherwise.
     */
    override fun doInBackground(vararg params: BaseStructureProject): Boolean {
        // Only the first project passed to execute is saved; further arguments are ignored.
        val project = params[0]
        val baseStructureList = project.get_baseStructureList()
        // An empty tree is reported as a failed save and nothing is written.
        return if (tree!!.nodeList.size > 0) {
            // Hands the project's structure list to the tree before saveProject is called.
            tree.getStructureObjects(baseStructureList)
            project.saveProject()
        } else false
    }

    /**
     * Actions to perform after the project is saved.
     * @param status True if saved successfully, false otherwise.
     */
    override fun onPostExecute(status: Boolean) {
        if (status) {
            activity!!.setTitle2(tree!!.project.projectName)
            if (PatApplication.context != null) {
                Toast.makeText(
                    PatApplication.context,
                    PatApplication.getAppResources().getString(R.string.file_save_ok),
                    Toast.LENGTH_LONG
                ).show()
                // Recent projects are updated only when an application context exists.
                treeviewFragment.RecentProjects.addRecent(treeviewFragment.recentProjects, tree.project.get_GuId())
            }
            // Cleared only on success, so a failed save leaves the project marked as changed.
            tree.project.set_projectHasChanged(false)
            callback?.onSuccess()
        } else {
            if (PatApplication.context != null) {
                Toast.makeText(PatApplication.context, "File save FAILED.", Toast.LENGTH_LONG).show()
            }
            callback?.onFailure()
        }
        // Refresh and saveChanges run after both outcomes.
        activity!!.refresh()
        activity.saveChanges()
    }
}
