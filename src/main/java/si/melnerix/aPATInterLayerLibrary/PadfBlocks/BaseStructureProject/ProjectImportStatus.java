/*
 * Result of importing a project: success, or one of two error codes.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

public enum ProjectImportStatus {
    OK,
    ERROR_IMPORTING,
    ERROR_PROJECT_IS_FROM_AMEMS_MESM,
}
