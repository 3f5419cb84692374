// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition of a WHERE clause.
 */
public interface SQLOperator {

    /**
     * Appends this condition to sql with a ? for each value, and adds those values to args in
     * the same order.
     */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);

    /** The column this condition tests, as written in SQL. */
    String columnName();

    /** The value the column is compared with. */
    Object value();
}
