/*
 * Holds one SharedTarget in a static field for the whole process, reached through a static getter
 * and setter. It is null until something assigns it.
 */
package app.dialog2;

import app.shared.SharedTarget;

public abstract class SharedHolder {

    public static SharedTarget shared;

    public static final SharedTarget getShared() {
        return shared;
    }

    public static final void setShared(SharedTarget shared) {
        SharedHolder.shared = shared;
    }
}
