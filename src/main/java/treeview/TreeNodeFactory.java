package treeview;

import app.result.StructureResultHelper;
import app.tree.StructureTree;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;

/**
 * Makes one tree node per structure object and hangs it in the tree.
 */
public class TreeNodeFactory {
    public final StructureTree tree;

    public TreeNodeFactory(StructureTree tree) {
        this.tree = tree;
    }

    /**
     * Adds the object under parent (null for a top node). The structure objects are already
     * linked, so the tree does not link them again.
     */
    public StructureResultHelper add(StructureResultHelper parent, StructureObject object, boolean notifyObservers) {
        StructureResultHelper helper = StructureResultHelper.fromStructureObject(object, true);
        tree.addNode(parent, helper, null, true, notifyObservers);
        return helper;
    }
}
