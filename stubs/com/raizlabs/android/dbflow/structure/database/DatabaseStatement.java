// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.structure.database;

/**
 * A compiled SQL statement whose placeholders are bound by index, counted from 1.
 */
public interface DatabaseStatement {

    long executeUpdateDelete();

    void execute();

    void close();

    long simpleQueryForLong();

    String simpleQueryForString();

    long executeInsert();

    void bindString(int index, String s);

    /** Binds NULL when s is null. */
    void bindStringOrNull(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    /** Binds the number as a long; a null number binds NULL. */
    void bindNumberOrNull(int index, Number number);

    void bindDouble(int index, double aDouble);

    void bindDoubleOrNull(int index, Double aDouble);

    void bindBlob(int index, byte[] bytes);
}
