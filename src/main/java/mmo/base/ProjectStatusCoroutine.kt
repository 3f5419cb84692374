/*
 * Acts on the outcome LoadProjectCoroutine left in resultRef. Error statuses show a notice and
 * refresh the host activity, while OK builds the tree view from the project's structure list and
 * attaches the project to projectTree. resultRef must hold an android.util.Pair whose second item
 * is a ProjectParseStatus, and hostActivity must be non-null, or the casts and !! throw.
 */
package mmo.base

import android.util.Pair
import kotlin.jvm.internal.Ref
import project.ProjectFiles
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.ProjectParseStatus
import si.melnerix.apat.R
import treeview.ProjectTree
import treeview.TreeNodeFactory

suspend fun ProjectStatusCoroutine(
    resultRef: Ref.ObjectRef<Any>,
    fragment: treeviewFragment,
    projectTree: ProjectTree?,
    projectRef: Ref.ObjectRef<BaseStructureProject?>
  ) {
    // A null status, or one without a branch below, ends in NoWhenBranchMatchedException.
    val projectParseStatus =
      (resultRef.element as Pair<*, *>).second as ProjectParseStatus?
    when (projectParseStatus) {
      ProjectParseStatus.ERROR_PROJECT_IS_FROM_AMEMS_MESM -> {
        treeviewFragment.hostActivity!!.showNotice(
          fragment.getString(R.string.error_mesm_project_loaded),
          fragment.getString(R.string.info_title)
        )
        treeviewFragment.hostActivity!!.refresh()
      }
      // Parsing, missing-instrument and unopenable-file failures all share one generic message.
      ProjectParseStatus.ERROR_PARSING,
      ProjectParseStatus.ERROR_MISSING_INSTRUMENTS,
      ProjectParseStatus.ERROR_UNABLE_TO_OPEN_PROJECTFILE -> {
        treeviewFragment.hostActivity!!.showNotice(
          fragment.getString(R.string.error_problem_parsing_file),
          fragment.getString(R.string.info_title)
        )
        treeviewFragment.hostActivity!!.refresh()
      }
      ProjectParseStatus.OK -> {
        treeviewFragment.hostActivity!!.openElement("Load finished. Now constructing view.")
        // The tree is built starting at level 0 with the false flag, from the project held in the
        // pair rather than from projectRef.
        val buildResult = ProjectFiles.buildTree(
          TreeNodeFactory(
            projectTree
          ), ((resultRef.element as Pair<*, *>).first as BaseStructureProject).get_baseStructureList(),
          0,
          false
        )
        treeviewFragment.hostActivity!!.openElement("Finished")
        // A code of -1 means the build failed, so its message is shown and the project is not
        // attached to the tree.
        if (buildResult.code() == -1) {
          treeviewFragment.hostActivity!!.refresh()
          treeviewFragment.hostActivity!!.showNotice(buildResult.message(), "")
        } else {
          // projectTree is dereferenced only on this path, so it may be null whenever loading
          // fails.
          projectTree!!.setProject(projectRef.element)
          treeviewFragment.hostActivity!!.setTitle2(projectRef.element!!.projectName)
          treeviewFragment.hostActivity!!.refresh()
        }
      }
      else -> throw NoWhenBranchMatchedException()
    }
  }
