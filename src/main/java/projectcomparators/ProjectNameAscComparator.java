/*
 * Orders projects alphabetically by name, ignoring case.
 */
package projectcomparators;

import java.util.Comparator;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;

/**
 * Sorts projects by name, A to Z, ignoring case.
 */
public class ProjectNameAscComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        BaseStructureProject project1 = (BaseStructureProject) lhs;
        BaseStructureProject project2 = (BaseStructureProject) rhs;
        // Names that differ only in case, such as "alpha" and "Alpha", compare as 0, and "alpha"
        // sorts before "Beta".
        return project1.getProjectName().compareToIgnoreCase(project2.getProjectName());
    }
}
