// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.structure.database;

/**
 * An open database that queries and statements run on.
 */
public interface DatabaseWrapper {

    void execSQL(String query);

    DatabaseStatement compileStatement(String rawQuery);

    FlowCursor rawQuery(String query, String[] selectionArgs);

    /**
     * Not in DBFlow, which writes values into its SQL text: runs a query whose ? placeholders take
     * args in order, each bound with its own type (Number as integer or real, byte[] as blob,
     * Boolean as 1/0, null as NULL, anything else as text).
     */
    FlowCursor rawQueryWithArgs(String query, Object[] args);
}
