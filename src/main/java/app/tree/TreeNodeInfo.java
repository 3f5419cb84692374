/*
 * Snapshot of one node's display state, built by getNodeInfo: its helper and tree GUID, depth,
 * whether it has children, its own visibility, and whether it is expanded, meaning its first child
 * is visible. Only checked can change after construction.
 */
package app.tree;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.IStructureObjectHelper;

public class TreeNodeInfo {
    public final String treeGuid;
    public final IStructureObjectHelper node;
    public final int level;
    public final boolean withChildren;
    public final boolean visible;
    public final boolean expanded;
    public final boolean editable = false;
    public boolean checked = false;

    public TreeNodeInfo(IStructureObjectHelper node, int level, boolean withChildren, boolean visible, boolean expanded) {
        super();
        // Reads the GUID at once, so node must be non-null.
        this.treeGuid = node.getTreeGuid();
        this.node = node;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo [id=" + node + ", level=" + level + ", withChildren=" + withChildren + ", visible=" + visible + ", expanded=" + expanded
                + "]";
    }
}
