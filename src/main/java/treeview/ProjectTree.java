package treeview;

import app.measurements.ActivityCommunicator;
import app.tree.InMemoryStructureTree;
import app.tree.StructureTree;

/**
 * The tree of the open project, shared by the tree page and the jobs it starts.
 */
public class ProjectTree extends InMemoryStructureTree implements StructureTree {

    public ProjectTree(ActivityCommunicator registry) {
        super(registry);
    }
}
