// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.list;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a query kept as an open cursor; rows become models only when read. refresh()
 * runs the query again. Close it when done.
 */
public class FlowCursorList<TModel> implements Iterable<TModel>, IFlowCursorIterator<TModel> {

    private final BaseModelQueriable<TModel> modelQueriable;
    private final ModelAdapter<TModel> modelAdapter;
    private FlowCursor cursor;

    public FlowCursorList(BaseModelQueriable<TModel> modelQueriable) {
        this.modelQueriable = modelQueriable;
        this.modelAdapter = FlowManager.getModelAdapter(modelQueriable.getTable());
        this.cursor = modelQueriable.query();
    }

    public Class<TModel> table() {
        return modelQueriable.getTable();
    }

    public BaseModelQueriable<TModel> modelQueriable() {
        return modelQueriable;
    }

    public synchronized void refresh() {
        close();
        cursor = modelQueriable.query();
    }

    @Override
    public synchronized long getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public synchronized TModel getItem(long position) {
        if (cursor != null && position >= 0 && cursor.moveToPosition((int) position)) {
            return modelAdapter.loadFromCursor(cursor);
        }
        return null;
    }

    /** Every row as a model. */
    public synchronized List<TModel> getAll() {
        List<TModel> list = new ArrayList<>();
        long count = getCount();
        for (long i = 0; i < count; i++) {
            list.add(getItem(i));
        }
        return list;
    }

    @Override
    public FlowCursorIterator<TModel> iterator() {
        return new FlowCursorIterator<>(this);
    }

    @Override
    public FlowCursor cursor() {
        return cursor;
    }

    @Override
    public synchronized void close() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
