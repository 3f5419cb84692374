// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.structure;

/**
 * Base class of the table rows; the table's ModelAdapter reads and writes them.
 */
public class BaseModel {

    /** What was done to a model: the fragment of a change notification's URI. */
    public enum Action {
        SAVE,
        INSERT,
        UPDATE,
        DELETE,
        CHANGE
    }
}
