package app.leak;

import android.util.CloseGuard;

/**
 * Each call returns a new guard, and the caller owns its open and close calls.
 */
public abstract class CloseGuardFactory {
    /**
     * Returns a new CloseGuard instance.
     */
    public static CloseGuard create() {
        return new CloseGuard();
    }
}
