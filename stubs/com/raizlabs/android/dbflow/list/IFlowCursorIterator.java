// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.list;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Rows of an open cursor, read as models by position.
 */
public interface IFlowCursorIterator<TModel> extends Closeable {

    long getCount();

    /** The model at position, or null when the position is outside the rows. */
    TModel getItem(long position);

    FlowCursorIterator<TModel> iterator();

    Cursor cursor();

    @Override
    void close();
}
