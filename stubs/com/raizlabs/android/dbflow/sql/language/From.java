// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * SELECT ... FROM a table. where(...) adds conditions; the query can also run as it is.
 */
public class From<TModel> extends BaseModelQueriable<TModel> {

    private final Select queryBase;

    public From(Select querybase, Class<TModel> table) {
        super(table);
        this.queryBase = querybase;
    }

    /** WHERE with the conditions joined by AND; none gives a query over all rows. */
    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    /** The first row, read with LIMIT 1. */
    @Override
    public TModel querySingle() {
        return where().querySingle();
    }

    @Override
    protected Select getSelect() {
        return queryBase;
    }

    @Override
    protected void appendQuery(StringBuilder sql, List<Object> args) {
        sql.append(queryBase.getQuery()).append("FROM ")
                .append(getModelAdapter().getTableName());
    }
}
