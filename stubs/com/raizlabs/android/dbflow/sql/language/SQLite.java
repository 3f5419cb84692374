// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Entry point of the query builder: SQLite.select().from(Model.class).where(...).
 */
public class SQLite {

    /** SELECT of the given columns, or of * when none are given. */
    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    /** SELECT COUNT(*): count() and hasData() read the count; the properties are not used. */
    public static Select selectCountOf(IProperty... properties) {
        return Select.countOf();
    }
}
