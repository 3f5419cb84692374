/*
 * Declares how a class sets and returns the Context it holds.
 */
package app.leak;

import android.content.Context;

public interface ContextHolder {
    void setContext(Context appContext);
    Context getContext();
}
