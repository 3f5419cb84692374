package measurements;

/**
 * What the tree page shows: the tree of the open project, or the list of projects to open one.
 */
public enum TreeviewPage {
    TREE,
    PROJECTS
}
