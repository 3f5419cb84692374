/*
 * Unchecked tree error that carries only the caller's message.
 */
package app.tree;

public class TreeException extends RuntimeException {
    public TreeException(String message) {
        super(message);
    }
}
