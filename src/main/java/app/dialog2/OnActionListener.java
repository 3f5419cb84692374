/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package app.dialog2;

public interface OnActionListener {
    public void onAction();
}
