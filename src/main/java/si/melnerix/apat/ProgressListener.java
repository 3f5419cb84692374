/*
 * Callback that receives text progress messages to show.
 */
package si.melnerix.apat;

public interface ProgressListener {
    void onProgressMessage(String message);
}
