/*
 * Declares what a view needs from a serializable tree of structure-object helpers. It covers
 * building and clearing the tree, moving, dropping and deleting nodes, and showing and hiding
 * branches. It also covers reading the flattened visible list and per-node info, and registering
 * DataSetObserver listeners for changes. InMemoryStructureTree implements it and uses the helpers
 * themselves as node keys.
 */
package app.tree;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.IStructureObjectHelper;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;

public interface StructureTree extends Serializable {

    BaseStructureProject getProject();

    List getNodeList();

    void setSelectedNodes(List list);

    boolean isFiltered();

    List getStructureObjects(List list);

    List getSelectedNodes();

    void moveDown(IStructureObjectHelper node);

    void detach(IStructureObjectHelper node, boolean notifyObservers);

    int getCount();

    /**
     * In InMemoryStructureTree, the int is a drop type: 1 moves the dragged node into the target
     * as its last child, and any other value adds it as a new child.
     */
    void drop(IStructureObjectHelper targetNode, int position);

    List getChildren(IStructureObjectHelper parent);

    IStructureObjectHelper moveUp(IStructureObjectHelper node);

    void show(IStructureObjectHelper node);

    IStructureObjectHelper getParent(IStructureObjectHelper node);

    void hide(IStructureObjectHelper node);

    void showNodeOnly(IStructureObjectHelper node);

    /**
     * InMemoryStructureTree passes this flag to detach as its notify switch.
     */
    boolean deleteNode(IStructureObjectHelper node, boolean notifyObservers);

    void reset();

    void refresh(boolean descendants);

    void updateMeasurements(IStructureObjectHelper targetNode, StructureObject source);

    void clear();

    List getVisibleNodes();

    void setCurrentNode(IStructureObjectHelper node);

    int getLevel(IStructureObjectHelper node);

    /**
     * InMemoryStructureTree forwards the flag as addNode's notifyObservers and always links
     * structure objects below top level.
     */
    IStructureObjectHelper addChild(IStructureObjectHelper parent, IStructureObjectHelper node, boolean visible);

    IStructureObjectHelper addNode(IStructureObjectHelper parent, IStructureObjectHelper node,
                                   IStructureObjectHelper previousSibling, boolean menuOption, boolean visible);

    void setRoot(IStructureObjectHelper rootNode);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    void setProject(BaseStructureProject project);

    void setFiltered(boolean filtered);

    int getCurrentIndex();

    TreeNodeInfo getNodeInfo(IStructureObjectHelper object);

    List getFlatNodes();

    int removeNodes(HashSet selectedNodes);

    void resetNode(IStructureObjectHelper structureHelper);
}
