/*
 * Orders projects by the last-modified time of their project file, newest first.
 */
package projectcomparators;

import java.util.Comparator;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;

/**
 * Sorts projects by the date of their project file, newest first.
 */
public class ProjectDateNewestComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        BaseStructureProject project1 = (BaseStructureProject) lhs;
        BaseStructureProject project2 = (BaseStructureProject) rhs;
        // The arguments are swapped: with lhs at 200 and rhs at 100 the result is negative, so the
        // newer project sorts first, and equal times give 0.
        return Long.compare(project2.get_projectsPadfFile().lastModified(), project1.get_projectsPadfFile().lastModified());
    }
}
