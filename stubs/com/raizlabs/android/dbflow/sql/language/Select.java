// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * The SELECT part of a query; from(table) continues it.
 */
public class Select {

    static Select countOf() {
        Select select = new Select();
        select.countQuery = true;
        return select;
    }

    private final IProperty[] propertyList;
    private boolean countQuery;

    public Select(IProperty... properties) {
        this.propertyList = properties;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>(this, table);
    }

    /** True for SELECT COUNT(*). */
    public boolean isCountQuery() {
        return countQuery;
    }

    public String getQuery() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (countQuery) {
            sql.append("COUNT(*)");
        } else if (propertyList == null || propertyList.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < propertyList.length; i++) {
                if (i > 0) {
                    sql.append(',');
                }
                sql.append(propertyList[i].getQuery());
            }
        }
        return sql.append(' ').toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
