package app.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a tree node in the {@link InMemoryStructureTree} tree.
 */
public class TreeNode implements Serializable {

    /**
     * Helper this node wraps; the tree's root sentinel uses null.
     */
    public final Object id;
    /**
     * The parent
     */
    public Object parent;

    public int level;
    public boolean visible = true;
    public final List children = new ArrayList();
    /**
     * Lazily built ids of the children; every change to children must reset it to null.
     */
    public List childIdListCache = null;
    /**
     * Insertion position at creation; it is not updated when siblings move.
     */
    public int index;

    public TreeNode(Object id, Object parent, int level, boolean visible, int index) {
        this.id = id;
        this.parent = parent;
        this.level = level;
        this.visible = visible;
        this.index = index;
    }

    /**
     * Adds a child at a certain position inside the list of children for this node.
     *
     * @param index the position in the list of children to add the child to.
     * @param id    id to add as a child
     * @return the new {@link TreeNode}
     */
    public synchronized TreeNode addChild(int index, Object id, boolean visible) {
        childIdListCache = null;
        // Children of a null-id node are always visible. Level is one below this node, so root
        // children (-1) get 0.
        TreeNode node = new TreeNode(id, this.id, level + 1, this.id == null ? true : visible, index);
        children.add(index, node);
        return node;
    }

    public synchronized void clearChildren() {
        children.clear();
        childIdListCache = null;
    }

    /**
     * Returns the cache itself, not a copy; it goes stale after any later change to children.
     */
    public synchronized List getChildIds() {
        if (childIdListCache == null) {
            int size = children.size();
            childIdListCache = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                TreeNode node = (TreeNode) children.get(i);
                childIdListCache.add(node.id);
            }
        }
        return childIdListCache;
    }

    public int indexOfChildId(Object id) {
        return getChildIds().indexOf(id);
    }

    public synchronized void removeChild(Object id) {
        childIdListCache = null;
        int index = indexOfChildId(id);
        if (index != -1) {
            this.children.remove(index);
            childIdListCache = null;
        }
    }

    @Override
    public String toString() {
        return "InMemoryTreeNode [id=" + id + ", parent=" + parent + ", level=" + level + ", visible=" + visible + ", children=" + children
                + ", childIdListCache=" + childIdListCache + "]";
    }
}
