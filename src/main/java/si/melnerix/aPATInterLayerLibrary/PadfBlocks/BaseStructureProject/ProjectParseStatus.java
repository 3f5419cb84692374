/*
 * Result of parsing a project: success, or one of four failure codes.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

public enum ProjectParseStatus {
    OK,
    ERROR_PARSING,
    ERROR_MISSING_INSTRUMENTS,
    ERROR_PROJECT_IS_FROM_AMEMS_MESM,
    ERROR_UNABLE_TO_OPEN_PROJECTFILE
}
