/*
 * Unchecked error raised when a tree lookup finds no node for a key.
 */
package app.tree;

public class MissingNodeException extends RuntimeException {
    public MissingNodeException(String key) {
        super("The tree does not contain the node specified: " + key);
    }
}
