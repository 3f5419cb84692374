/*
 * Opens a project from its directory and loads its structure objects. The outcome is stored in
 * resultRef as an android.util.Pair of project and ProjectParseStatus, which
 * ProjectStatusCoroutine reads back, and projectRef receives the opened project or null.
 */
package mmo.base

import android.util.Log
import android.util.Pair
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.ProjectParseStatus
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.PADFParseException
import kotlin.jvm.internal.Ref

suspend fun LoadProjectCoroutine(
    projectRef: Ref.ObjectRef<BaseStructureProject?>,
    projectName: String,
    projectDir: String,
    resultRef: Ref.ObjectRef<Any>
  ) {
    // A slash is appended to the directory, so "/data/p" is opened as "/data/p/".
    projectRef.element = BaseStructureProject.openProjectFromDir(projectName, "$projectDir/")
    val baseStructureProject =
      projectRef.element

    // MESM-based projects are rejected before their structure objects are loaded, but the pair
    // still carries the opened project.
    if (baseStructureProject != null && BaseStructureProject.checkIsProjectMesmBased(baseStructureProject.get_projectsPadfFile())) {
      resultRef.element =
        Pair(projectRef.element, ProjectParseStatus.ERROR_PROJECT_IS_FROM_AMEMS_MESM)
    } else {
      if (projectRef.element != null) {
        try {
          val loadedProject =
            projectRef.element!!

          loadedProject.LoadProjectStructureObjects()
          resultRef.element = Pair(projectRef.element, ProjectParseStatus.OK)
        } catch (padfParseException: PADFParseException) {
          padfParseException.message?.let {
            Log.e("APAT>Treeview", it)
          }
          resultRef.element =
            Pair(projectRef.element, ProjectParseStatus.ERROR_PARSING)
        }
      } else {
        resultRef.element =
          Pair(projectRef.element, ProjectParseStatus.ERROR_UNABLE_TO_OPEN_PROJECTFILE)
      }
    }
  }
