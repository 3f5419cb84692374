/*
 * Loads a project's structure objects and reports whether parsing succeeded. On a parse error it
 * logs the failure, asks the activity to refresh and returns false.
 */
package mmo.base

import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFParseException

class LoadProjectStructureCoroutine(private val project: BaseStructureProject) {
    suspend fun invokeWith(scope: CoroutineScope): Boolean {
        try {
            // Only parse errors are caught here, and give false; other exceptions reach the caller.
            project.LoadProjectStructureObjects()
        } catch (e: PADFParseException) {
            e.printStackTrace()
            Log.e("APAT>Treeview", "Error parsing project file")
            // The refresh touches the UI, so it runs on the main dispatcher, and it is skipped
            // when no communicator is set.
            withContext(Dispatchers.Main) { treeviewFragment.getActivityCommunicator()?.refresh() }
            return false
        }
        return true
    }
}
