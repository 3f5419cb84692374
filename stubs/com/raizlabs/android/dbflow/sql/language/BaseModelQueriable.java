// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT on one table that can be run: rows come back as models made by the table's
 * ModelAdapter. Without a DatabaseWrapper argument the query runs on the table's database.
 */
public abstract class BaseModelQueriable<TModel> {

    private final Class<TModel> table;

    protected BaseModelQueriable(Class<TModel> table) {
        this.table = table;
    }

    public Class<TModel> getTable() {
        return table;
    }

    /** Appends the SQL with ? placeholders to sql and their values to args. */
    protected abstract void appendQuery(StringBuilder sql, List<Object> args);

    /** The SELECT this query starts with. */
    protected abstract Select getSelect();

    /** The SQL text, with a ? for each value. */
    public String getQuery() {
        StringBuilder sql = new StringBuilder();
        appendQuery(sql, new ArrayList<>());
        return sql.toString();
    }

    public FlowCursor query() {
        return query(FlowManager.getWritableDatabaseForTable(table));
    }

    public FlowCursor query(DatabaseWrapper wrapper) {
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(sql, args);
        return wrapper.rawQueryWithArgs(sql.toString(), args.toArray());
    }

    /** The first row as a model, or null when there is none. */
    public TModel querySingle() {
        return querySingle(FlowManager.getWritableDatabaseForTable(table));
    }

    public TModel querySingle(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(wrapper);
        try {
            if (cursor.moveToFirst()) {
                return getModelAdapter().loadFromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Every row as a model; an empty list when there is none. */
    public List<TModel> queryList() {
        return queryList(FlowManager.getWritableDatabaseForTable(table));
    }

    public List<TModel> queryList(DatabaseWrapper wrapper) {
        List<TModel> list = new ArrayList<>();
        FlowCursor cursor = query(wrapper);
        try {
            ModelAdapter<TModel> adapter = getModelAdapter();
            while (cursor.moveToNext()) {
                list.add(adapter.loadFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The rows in a list that reads them from an open cursor when asked; close it after use. */
    public FlowCursorList<TModel> cursorList() {
        return new FlowCursorList<>(this);
    }

    /** The value of a SELECT COUNT(*), or the number of rows any other SELECT returns. */
    public long count() {
        return count(FlowManager.getWritableDatabaseForTable(table));
    }

    public long count(DatabaseWrapper wrapper) {
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(sql, args);
        String countQuery = getSelect().isCountQuery() ? sql.toString() : "SELECT COUNT(*) FROM (" + sql + ")";
        FlowCursor cursor = wrapper.rawQueryWithArgs(countQuery, args.toArray());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData() {
        return count() > 0;
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    protected ModelAdapter<TModel> getModelAdapter() {
        return FlowManager.getModelAdapter(table);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
