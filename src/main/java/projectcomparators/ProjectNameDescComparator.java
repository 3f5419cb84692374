/*
 * Orders projects by name in reverse alphabetical order, ignoring case.
 */
package projectcomparators;

import java.util.Comparator;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;

/**
 * Sorts projects by name, Z to A, ignoring case.
 */
public class ProjectNameDescComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        BaseStructureProject project1 = (BaseStructureProject) lhs;
        BaseStructureProject project2 = (BaseStructureProject) rhs;
        // Because rhs is compared with lhs, "Beta" sorts before "alpha", and names that differ
        // only in case compare as 0.
        return project2.getProjectName().compareToIgnoreCase(project1.getProjectName());
    }
}
