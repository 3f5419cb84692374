/*
 * Keeps an in-memory tree of structure-object helpers for a list view. A synthetic root TreeNode
 * at level -1 holds the top-level nodes, and nodeMap maps each helper to its TreeNode for lookups
 * and duplicate checks. Adding, moving and deleting nodes update the TreeNode children and, in
 * most paths, the helpers' StructureObject parent and child lists; deleteNode first removes the
 * object from the project. Visibility is stored per node and set on whole child lists.
 * getVisibleNodes flattens the visible nodes in preorder into flatCache, which
 * notifyObservers(false) drops before calling each registered DataSetObserver. While filtered is
 * set, the selection is returned instead.
 */
package app.tree;

import android.database.DataSetObserver;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.LogTag;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.IStructureObjectHelper;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject.BaseStructureProject;

import app.measurements.ActivityCommunicator;
import app.result.StructureResultHelper;

public class InMemoryStructureTree implements StructureTree {
    public static final String TAG = "APAT>" + InMemoryStructureTree.class.getSimpleName();
    /**
     * Listeners called by notifyObservers; a HashSet, so the same observer registered twice keeps
     * one entry and the call order is undefined.
     */
    public final transient Set observers;
    /**
     * Returned by getVisibleNodes in place of the tree while filtered is set; deleteNode also
     * removes deleted nodes from it.
     */
    public List selectedNodes;
    /**
     * Node that drop moves or adds; setCurrentNode points it at a node already in the tree,
     * setRoot at a new TreeNode outside nodeMap.
     */
    public TreeNode draggedNode;
    public final TreeNode rootNode;
    /**
     * Preorder list of visible helpers built lazily by getVisibleNodes; notifyObservers(false),
     * clear and reset drop it so the next read rebuilds it.
     */
    public transient List flatCache = null;
    /**
     * Maps each helper to its TreeNode in insertion order; helper equality decides lookups and
     * duplicates, and the synthetic root is never a key.
     */
    public Map nodeMap = new LinkedHashMap();
    /**
     * Visibility given to the first child added under a non-root node that has no children yet.
     */
    public boolean defaultVisible = false;
    public BaseStructureProject project;
    public boolean filtered = false;
    /**
     * Last helper passed to addNode; getCurrentIndex looks it up in flatCache.
     */
    public IStructureObjectHelper currentNode;

    public final boolean expandable = false;
    public ActivityCommunicator registry;


    /**
     * The synthetic root has a null id and level -1, so top-level nodes get level 0 and a null
     * parent.
     */
    public InMemoryStructureTree(ActivityCommunicator registry) {
        this.rootNode = new TreeNode(null, null, -1, true, -1);
        this.observers = new HashSet();
        this.registry = registry;
    }

    public BaseStructureProject getProject() {
        return project;
    }

    /**
     * Lists every helper in the tree, hidden ones included, in the order they were added.
     */
    public List getNodeList() {
        List nodes = new ArrayList(nodeMap.size());
        for (TreeNode node : (Collection<TreeNode>) nodeMap.values()) {
            nodes.add((IStructureObjectHelper) node.id);
        }
        return nodes;
    }

    public void setSelectedNodes(List list) {
        this.selectedNodes = list;

    }

    /**
     * Clears and refills the caller's list with the structure objects of the first top-level node
     * and its descendants, in preorder.
     */
    public List getStructureObjects(List list) {
        if (list != null)
            list.clear();
        List nodes = getFlatNodes();
        for (IStructureObjectHelper helper : (List<IStructureObjectHelper>) nodes) {
            list.add(helper.getStructureObject());
        }
        return list;
    }

    /**
     * Counts the visible rows, rebuilding flatCache first if it was dropped.
     */
    @Override
    public synchronized int getCount() {
        return getVisibleNodes().size();
    }

    @Override
    public void drop(IStructureObjectHelper parentToNode, int dropType) {
        if (draggedNode == null)
            return;
        if (dropType == 1) {//insert into
            TreeNode toNode = getNodeOrRoot(parentToNode);
            IStructureObjectHelper parent = (IStructureObjectHelper) toNode.parent;
            // A placeholder child is added only to get the slot and level a new last child would
            // have; its map entry is removed below.
            IStructureObjectHelper newHelper = new StructureResultHelper();
            addNode((IStructureObjectHelper) toNode.id, newHelper, null, true, true);
            TreeNode nodeForLevel = (TreeNode) nodeMap.get(newHelper);
            int nodeIndex = toNode.children.size() - 1;
            // The placeholder's slot now holds the dragged node itself, keeping its subtree. Its
            // old entry is then removed from the former parent; when that parent is the target,
            // indexOf finds the original position first, so the node ends up last.
            toNode.children.set(nodeIndex, draggedNode);
            getNodeOrRoot((IStructureObjectHelper) draggedNode.parent).removeChild(draggedNode.id);

            int oldLevel = draggedNode.level;
            int newLevel = nodeForLevel.level;
            draggedNode.parent = toNode.id;
            draggedNode.level = newLevel;
            // Descendants shift by the same level change; for example, a node going from
            // level 0 to 2 takes its children from 1 to 3.
            if (newLevel != oldLevel)
                shiftLevels(draggedNode, newLevel - oldLevel);
            // Drops the placeholder's map entry while the dragged node keeps its own. This branch
            // changes only TreeNode links and levels, not the structure objects.
            nodeMap.remove(newHelper);
            refresh(false);
            return;
        }
        // Other drop types go through addNode with menuOption false, which also links the
        // structure objects when the target is not top level.
        IStructureObjectHelper toNode = (IStructureObjectHelper) getNodeOrRoot(parentToNode).id;
        addNode(toNode, (IStructureObjectHelper) draggedNode.id, null, false, true);
    }

    /**
     * Returns the node's cached id list itself, not a copy; a null node gives the top-level ids.
     */
    public synchronized List getChildren(IStructureObjectHelper node) {
        TreeNode parent = getNodeOrRoot(node);
        return parent.getChildIds();
    }

    @Override
    public List getSelectedNodes() {
        // Never returns null; with no selection, a new empty list is made on each call.
        return this.selectedNodes != null ? selectedNodes : new ArrayList(0);
    }

    @Override
    public void moveDown(IStructureObjectHelper childNode) {
        if (childNode == null)
            return;
        IStructureObjectHelper nextChild = getNextChild(childNode);
        TreeNode nodeToMove = getNodeOrRoot(childNode);
        IStructureObjectHelper parent = (IStructureObjectHelper) nodeToMove.parent;
        StructureObject soToMove = parent.getStructureObject();
        List parentChildIdList = getNodeOrRoot(parent).children;

        TreeNode toNode = (TreeNode) nodeMap.get(nextChild);
        int nodeToMovePos = parentChildIdList.indexOf(nodeToMove);
        int soToMovePos = soToMove.getChildList().indexOf(childNode.getStructureObject());

        if (nodeToMovePos < (parentChildIdList.size() - 1)) {
            Collections.swap(parentChildIdList, nodeToMovePos + 1, nodeToMovePos);
            Collections.swap(soToMove.getChildList(), soToMovePos + 1, soToMovePos);
        }
        refresh(false);
    }


    @Override
    public synchronized void detach(IStructureObjectHelper node, boolean notifyObservers) {
        TreeNode treeNode = getNodeOrRoot(node);
        boolean remove = removeSubtree(treeNode);
        getNodeOrRoot((IStructureObjectHelper) treeNode.parent).removeChild(node);
        if (notifyObservers && remove) {
            notifyObservers(false);
        }
    }

    /**
     * Swaps the node with its previous sibling in both lists and returns that sibling, or returns
     * null when the node is null or already first. For [A, B, C], moving C gives [A, C, B] and
     * returns B.
     */
    public IStructureObjectHelper moveUp(IStructureObjectHelper childNode) {
        if (childNode == null)
            return null;
        IStructureObjectHelper previousChild = getPreviousChild(childNode);
        TreeNode nodeToMove = getNodeOrRoot(childNode);
        IStructureObjectHelper parent = (IStructureObjectHelper) nodeToMove.parent;
        List parentChildIdList = getNodeOrRoot(parent).children;
        StructureObject soToMove = parent.getStructureObject();

        TreeNode toNode = (TreeNode) nodeMap.get(previousChild);
        int nodeToMovePos = parentChildIdList.indexOf(nodeToMove);
        int nodeToMovePos2 = nodeToMovePos - 1;
        int soToMovePos = soToMove.getChildList().indexOf(childNode.getStructureObject());
        // A first child stops here, before toNode is dereferenced; toNode is null in that case.
        if (nodeToMovePos2 < 0)
            return null;
        Collections.swap(parentChildIdList, nodeToMovePos2, nodeToMovePos);
        Collections.swap(soToMove.getChildList(), soToMovePos - 1, soToMovePos);
        refresh(false);
        return (IStructureObjectHelper) toNode.id;
    }

    /**
     * @param parent          Parent structureObject of new node to add to tree
     * @param node            New node
     * @param position        Sibling after which the node is inserted, or null to append it
     * @param menuOption      When false (and no position is given), the node's structure object is linked to the
     *                        parent's structure object
     * @param notifyObservers If the observers need to know about the new node/subtree added
     * @return Node that was added to the tree
     */

    public synchronized IStructureObjectHelper addNode(IStructureObjectHelper parent, IStructureObjectHelper node,
                                                       IStructureObjectHelper position, boolean menuOption, boolean notifyObservers) {
        StructureObject usedObject = node.getStructureObject();
        // Duplicates are rejected before anything in the tree or the structure objects changes.
        checkNotAdded(node);
        TreeNode parentNode = getNodeOrRoot(parent);
        // The new node shares its siblings' visibility, or follows isChildVisible's rule when it
        // is the first child.
        boolean visible = isChildVisible(parentNode);
        if (position == null) {
            // Only appends link structure objects: the node's object gets the parent object and
            // GUID and is added at the end of the parent's child list. Top-level nodes are not
            // linked.
            if (!menuOption && parent != null) {
                usedObject.setParent(parent.getStructureObject());
                usedObject.setParentId(parent.getTreeGuid());
                parent.getStructureObject().getChildList().add(usedObject);
            }
            TreeNode child = parentNode.addChild(parentNode.children.size(), node, visible);
            nodeMap.put(node, child);
        } else {
            // Inserts right after the given sibling, or at the end when that sibling is not a
            // child here; for [A, B, C] with position B, the node lands between B and C. Here the
            // parent must be non-null, and its child list is not extended.
            int position2 = parentNode.indexOfChildId(position);
            node.getStructureObject().setParent(parent.getStructureObject());
            TreeNode child = parentNode.addChild(position2 == -1 ? parentNode.children.size() : position2 + 1, node, visible);
            nodeMap.put(node, child);
        }
        currentNode = node;
        // Hidden additions skip notification, so flatCache is kept as well.
        if (notifyObservers && visible) {
            notifyObservers(false);
        }
        return node;
    }

    @Override
    public synchronized void show(IStructureObjectHelper node) {
        TreeNode treeNodeToShow = getNodeOrRoot(node);
        setVisible(treeNodeToShow, true, true);
    }

    @Override
    public synchronized IStructureObjectHelper getParent(IStructureObjectHelper child) {
        TreeNode treeNodeToShow = getNodeOrRoot(child);
        return (IStructureObjectHelper) treeNodeToShow.parent;
    }


    @Override
    public synchronized void showNodeOnly(IStructureObjectHelper node) {
        // Makes only the direct children visible; deeper nodes keep their flags.
        TreeNode treeNodeToShow = getNodeOrRoot(node);
        setVisible(treeNodeToShow, true, false);
    }

    @Override
    public synchronized void hide(IStructureObjectHelper node) {
        // For the root, the top-level nodes themselves stay visible and only everything below them
        // is hidden.
        TreeNode treeNodeToHide = getNodeOrRoot(node);
        if (treeNodeToHide == rootNode) {
            //hide all root children
            for (Iterator iter = treeNodeToHide.children.iterator(); iter.hasNext(); ) {
                TreeNode child = (TreeNode) iter.next();
                setVisible(child, false, true);
            }
        } else {
            setVisible(treeNodeToHide, false, true);
        }
    }

    /**
     * Changes the tree only after the project has removed the object with this GUID, so setProject
     * must have run. A node missing from the tree is logged, and the checked items, selection and
     * autotest entries are still cleaned up. subTree is passed on as detach's notify flag.
     */
    public boolean deleteNode(IStructureObjectHelper node, boolean subTree) {
        final String objectTreeGuid = node.getTreeGuid();

        final boolean isRemovedFromStructure = project.removeStructureObjectById(objectTreeGuid);
        if (isRemovedFromStructure) {
            try {
                detach(node, subTree);
            } catch (MissingNodeException mne) {
                Log.e(LogTag.getLogTag(), "Node missing in tree:" + mne.getMessage());
            }
            if (registry.getCheckedItems() != null) {
                registry.getCheckedItems().remove(node);
            }
            if (selectedNodes != null && selectedNodes.contains(node)) {
                selectedNodes.remove(node);
            }
            project.customAutotestEntries.remove(node.getTreeGuid());
            return true;
        }
        return false;
    }

    /**
     * With full true, flatCache is kept, so observers see the old visible list; with false, the
     * next read rebuilds it.
     */
    public void refresh(boolean full) {
        notifyObservers(full);
    }

    /**
     * Throws DuplicateNodeException when an equal helper is already a key, putting both nodes'
     * text in the message.
     */
    public final void checkNotAdded(IStructureObjectHelper node) {
        TreeNode olderNode = (TreeNode) nodeMap.get(node);
        if (olderNode != null)
            throw new DuplicateNodeException(node.toString(), olderNode.toString());
    }

    /**
     * Creates a fresh map and forgets the dragged, current and cached state, then clear empties
     * the root and notifies. The selection, filter, project and observers are kept.
     */
    public void reset() {
        nodeMap = null;
        nodeMap = new LinkedHashMap();
        draggedNode = null;
        flatCache = null;
        currentNode = null;
        clear();
    }

    /**
     * A new child copies the first existing child's flag. Under an empty parent it is visible only
     * at top level or when defaultVisible is set, so with the default false, the first child added
     * under a leaf starts hidden.
     */
    public final boolean isChildVisible(TreeNode parentNode) {
        List children = parentNode.children;
        return children.isEmpty() ? (parentNode == rootNode || defaultVisible)
                : ((TreeNode) children.get(0)).visible;
    }

    /**
     * Get next brother (same level node with same parent)
     */
    public synchronized IStructureObjectHelper getNextChild(IStructureObjectHelper node) {
        // Linear scan over the siblings; returns null for the last child or when the node is not
        // among them.
        TreeNode parent = getNodeOrRoot(getParent(node));
        List children = parent.children;
        if (children == null)
            return null;
        boolean lookFlag = false;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            TreeNode child = (TreeNode) parent.children.get(i);
            if (lookFlag)
                return (IStructureObjectHelper) child.id;
            if (((IStructureObjectHelper) child.id).equals(node))
                lookFlag = true;
        }
        return null;
    }

    /**
     * Updates the {@link StructureObject}'s measurements with the provided measurements.
     *
     * @param key      {@link IStructureObjectHelper} element to be updated identified by the treeGuid.
     * @param newValue content to be passed to the {@link IStructureObjectHelper} to be updated
     */
    public void updateMeasurements(IStructureObjectHelper key, StructureObject newValue) {
        // The stored helper is found through an equal key, and MissingNodeException is thrown if
        // it is absent; only the measurements are taken from newValue.
        StructureObject oldValue = ((IStructureObjectHelper) getNode(key).id).getStructureObject();
        oldValue.setStructureMeasurements(newValue.getStructureMeasurements());
    }


    /**
     * Notifying with false also drops flatCache.
     */
    public synchronized void clear() {
        nodeMap.clear();
        rootNode.clearChildren();
        notifyObservers(false);
    }


    /**
     * Returns the next visible node in preorder: the first child if the children are shown, else
     * the next sibling, else the next sibling of the nearest ancestor that has one. A null node
     * stands for the root, so the first top-level node comes first; a hidden node gives null.
     * setVisible and isChildVisible give siblings one visibility, so only the first child's flag
     * is checked.
     */
    public final synchronized IStructureObjectHelper findNextVisible(IStructureObjectHelper node) {
        TreeNode nodeTreeNode = getNodeOrRoot(node);
        if (!nodeTreeNode.visible)
            return null;
        List children = nodeTreeNode.children;
        if (!children.isEmpty()) {
            TreeNode childTreeNode = (TreeNode) children.get(0);
            if (childTreeNode.visible) {
                return (IStructureObjectHelper) childTreeNode.id;
            }
        }
        //1 - next sibling, if there is any
        IStructureObjectHelper nextChild = getNextChild(node);
        if (nextChild != null)
            return nextChild;
        //2 - next sibling of an ancestor
        //For root this will always be null
        IStructureObjectHelper parentId = (IStructureObjectHelper) nodeTreeNode.parent;
        IStructureObjectHelper result = null;
        while (parentId != null) {
            //parent
            TreeNode parent = getNode(parentId);

            result = getNextChild(parentId);
            if (result != null) {
                return result;
            }
            //move on to the grandparent
            parentId = (IStructureObjectHelper) parent.parent;
        }
        return null;
    }

    /**
     * When filtered with a selection, the selection list itself is returned. Otherwise flatCache
     * is built from the root with findNextVisible until it returns null, so the root is never in
     * it. For a top-level A whose children B and C are hidden, the list is just [A].
     */
    public synchronized List getVisibleNodes() {
        if (filtered && selectedNodes != null)
            return selectedNodes;
        if (flatCache == null) {
            flatCache = new ArrayList(100);
            IStructureObjectHelper nextId = null;
            while ((nextId = findNextVisible(nextId)) != null) {
                flatCache.add(nextId);
            }
        }
        return flatCache;
    }

    // returns the node for given key
    public final TreeNode getNode(IStructureObjectHelper key) {
        // Null and absent keys both throw MissingNodeException, so callers never get null.
        if (key == null)
            throw new MissingNodeException("(null)");
        TreeNode node = (TreeNode) nodeMap.get(key);
        if (node == null)
            throw new MissingNodeException(key.toString());
        return node;
    }

    public boolean isFiltered() {
        return filtered;
    }

    /**
     * A null helper selects the synthetic root; any other key must be in the map.
     */
    public final TreeNode getNodeOrRoot(IStructureObjectHelper node) {
        return node == null ? rootNode : getNode(node);
    }

    /**
     * Sets draggedNode to a new childless TreeNode for element, outside nodeMap, so drop can add
     * its id.
     */
    public void setRoot(IStructureObjectHelper element) {
        this.draggedNode = new TreeNode(element, null, -1, true, -1);
    }

    /**
     * Appends the node's id and then each child subtree in order, hidden nodes included.
     */
    public final synchronized void collectDescendants(TreeNode treeNode, ArrayList collected) {
        collected.add((IStructureObjectHelper) treeNode.id);
        if (treeNode.children.size() > 0) {
            for (final TreeNode child : (List<TreeNode>) treeNode.children) {
                collectDescendants(child, collected);
            }
        }
    }

    /**
     * Gets previous brother (node on the level with the same parent)
     *
     * @param node the node
     * @return the previous sibling, or null
     */
    public synchronized IStructureObjectHelper getPreviousChild(IStructureObjectHelper node) {
        // Returns null for the first child or when the node is not among the siblings.
        TreeNode parent = getNodeOrRoot(getParent(node));
        List children = parent.children;
        if (children == null)
            return null;
        int size = children.size();
        IStructureObjectHelper helper = null;
        for (int i = 0; i < size; i++) {
            TreeNode child = (TreeNode) parent.children.get(i);
            if (((IStructureObjectHelper) child.id).equals(node))
                return helper;
            helper = (IStructureObjectHelper) child.id;
        }
        return null;
    }

    /**
     * Get tree root node
     *
     * @return the first child of the internal root
     */
    public IStructureObjectHelper getRootHelper() {
        // Needs a non-empty tree; with no top-level node, get(0) throws IndexOutOfBoundsException.
        return (IStructureObjectHelper) rootNode.getChildIds().get(0);
    }

    /**
     * Each registered observer gets onChanged in the set's order; with full true, flatCache is
     * left as it is.
     */
    public final synchronized void notifyObservers(boolean full) {
        if (!full) {
            flatCache = null;
        }
        for (Iterator iterator = observers.iterator(); iterator.hasNext(); ) {
            DataSetObserver dataSetObserver = (DataSetObserver) iterator.next();
            dataSetObserver.onChanged();
        }
    }

    @Override
    public void setCurrentNode(IStructureObjectHelper node) {
        // Sets draggedNode, not currentNode; a null node selects the synthetic root.
        draggedNode = getNodeOrRoot(node);
    }

    @Override
    public IStructureObjectHelper addChild(IStructureObjectHelper parent, IStructureObjectHelper node, boolean menuOption) {
        // The third argument becomes addNode's notifyObservers and menuOption is always false, so
        // children below top level are linked to the parent's structure object.
        return addNode(parent, node, null, false, menuOption);
    }


    /**
     * Works in post-order: descendants are unmapped before their parent and each child list is
     * cleared. The result is true when any removed non-root node was visible, which tells detach
     * whether to notify. The parameter hides the rootNode field.
     */
    public final boolean removeSubtree(TreeNode rootNode) {
        boolean remove = false;
        for (Iterator iter = rootNode.children.iterator(); iter.hasNext(); ) {
            TreeNode element = (TreeNode) iter.next();
            //first to remove the 'bottom' of the subtree
            if (removeSubtree(element)) {
                remove = true;
            }
        }
        rootNode.clearChildren();
        if (rootNode.id != null) {
            nodeMap.remove(rootNode.id);
            {
                if (rootNode.visible)
                    return true;
            }
        }
        return remove;
    }

    @Override
    public int getLevel(IStructureObjectHelper node) {
        TreeNode node2 = getNode(node);
        return node2.level;
    }

    /**
     * Sets the flag on the node's children, never on the node itself; with withDependedItems
     * false, only that one level changes. For A with child B and grandchild C, both B and C change
     * when the flag is true.
     */
    public final void setVisible(TreeNode treeNodeToHide, boolean visible, boolean withDependedItems) {
        for (Iterator iter = treeNodeToHide.children.iterator(); iter.hasNext(); ) {
            TreeNode child = (TreeNode) iter.next();
            child.visible = visible;
            if (withDependedItems)
                setVisible(child, visible, true);
        }
    }

    /**
     * Adds one to the level of every descendant of node and leaves node as it is.
     */
    public final void incrementLevels(TreeNode node) {
        for (Iterator iter = node.children.iterator(); iter.hasNext(); ) {
            final TreeNode each = (TreeNode) iter.next();
            each.level = each.level + 1;
            if (each.children.size() > 0) {
                incrementLevels(each);
            }
        }
    }

    /**
     * Works like incrementLevels but by any delta, which may be negative.
     */
    private void shiftLevels(TreeNode node, int delta) {
        for (Iterator iter = node.children.iterator(); iter.hasNext(); ) {
            final TreeNode each = (TreeNode) iter.next();
            each.level = each.level + delta;
            shiftLevels(each, delta);
        }
    }

    @Override
    public synchronized TreeNodeInfo getNodeInfo(IStructureObjectHelper node) {
        TreeNode node2 = getNode(node);
        List children = node2.children;
        boolean nodeExpanded = !children.isEmpty()
                && ((TreeNode) children.get(0)).visible;
        return new TreeNodeInfo(node, node2.level, !node2.children.isEmpty(),
                node2.visible, nodeExpanded);
    }

    /**
     * Covers only the first top-level node and its subtree, in preorder; other top-level nodes are
     * left out, and an empty tree throws from getRootHelper.
     */
    public List getFlatNodes() {
        TreeNode root = (TreeNode) nodeMap.get(getRootHelper());
        ArrayList collected = new ArrayList();
        collectDescendants(root, collected);
        return collected;
    }

    @Override
    public int removeNodes(HashSet selectedNodes) {
        ArrayList superParents = new ArrayList();
        int number = 0;
        while (selectedNodes.iterator().hasNext()) {
            IStructureObjectHelper node = (IStructureObjectHelper) selectedNodes.iterator().next();
            if (node.getStructureObject().getBaseObjectId() == 37 || node.getStructureObject().getBaseObjectId() == 36) {
                superParents.add(node);
                selectedNodes.remove(node);
            } else if (node.getStructureObject().getBaseObjectId() == 0) {
                return -1;
            } else {
                boolean delete = deleteNode(node, false);
                if (!delete) {
                    Log.e(TAG, "Error deleting nodes");
                    return -2;
                }
            }
            number++;
        }
        for (Object superParent : superParents) {
            IStructureObjectHelper node = (IStructureObjectHelper) superParent;
            if (node.getStructureObject().getChildList().isEmpty()) {
                boolean delete = deleteNode(node, false);
                if (!delete) {
                    Log.e(TAG, "Error deleting nodes");
                    return -1;
                }
            }
        }

        return number;
    }

    @Override
    public void resetNode(IStructureObjectHelper node) {
        // Only result helpers are reset; any other node is logged, yet refresh(false) runs in both
        // cases.
        if (node instanceof StructureResultHelper) {
            StructureResultHelper nodeTobeReset = (StructureResultHelper) node;
            final List regsts = nodeTobeReset.getStructureMeasurements();
            // Clears the list returned by the helper in place.
            regsts.clear();

            //reset the status parameter
            if (nodeTobeReset.getBaseObjectId() == 54) {
                // For base object id 54, a set parameter 332 is unset and its first value's raw
                // value becomes "0"; nothing changes when the parameter is absent or already
                // unset.
                if (nodeTobeReset.getStructureObject().getStructureParameters().getById(332) != null) {
                    try {
                        if (nodeTobeReset.getStructureObject().getStructureParameters().getById(332).isSet()) {
                            nodeTobeReset.getStructureObject().getStructureParameters().getById(332).isSet = false;
                            ((DataValue) nodeTobeReset.getStructureObject().getStructureParameters().getById(332).getValues().get(0)).setRawValue("0");
                        }
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, "Error geting status for sigma");
                    }
                }
            }

            nodeTobeReset.clearRawResult();
            nodeTobeReset.clearTestDate();
        } else {
            Log.e(TAG, "Wrong type of node ... need PATnode");
        }
        refresh(false);
    }


    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        // The HashSet keeps one entry per equal observer.
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void setProject(BaseStructureProject project) {
        // The project is also made the library's active project before it is stored here.
        InterLayerBase.setActiveProject(project);
        this.project = project;
    }

    @Override
    public void setFiltered(boolean filter) {
        // Takes effect on the next getVisibleNodes call; nothing is notified here.
        this.filtered = filter;
    }

    @Override
    public int getCurrentIndex() {
        // Gives the position of the last added node in the cached visible list: 0 when there is no
        // cache or no current node, and -1 when the node is not in the cache. With flatCache [A,
        // B, C] and C added last, the result is 2.
        return flatCache != null && currentNode != null ? flatCache.indexOf(currentNode) : 0;
    }


}
