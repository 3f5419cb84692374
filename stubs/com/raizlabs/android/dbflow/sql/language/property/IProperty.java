// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a table.
 */
public interface IProperty<P extends IProperty> {

    Class<?> getTable();

    /** The column name as written in SQL, with backquotes. */
    String getQuery();
}
