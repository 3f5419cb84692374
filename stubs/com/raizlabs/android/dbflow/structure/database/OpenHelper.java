// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.structure.database;

/**
 * Opens the file of one database and hands out its DatabaseWrapper.
 */
public interface OpenHelper {

    DatabaseWrapper getDatabase();

    void closeDB();
}
