/*
 * Unchecked error whose message gives both the node being added again and the node already stored.
 */
package app.tree;

public class DuplicateNodeException extends RuntimeException {

    public DuplicateNodeException(String treeNodeInfo, String olderTreeNodeInfo) {
        super("The node has already been added to the tree: " + treeNodeInfo + ". Old node is:" + olderTreeNodeInfo);
    }


}
