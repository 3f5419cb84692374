// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.list;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks the rows of an IFlowCursorIterator as models. The rows are read only; add, set and
 * remove throw.
 */
public class FlowCursorIterator<TModel> implements ListIterator<TModel>, AutoCloseable {

    private final IFlowCursorIterator<TModel> cursorList;
    private final long count;
    private long position;

    public FlowCursorIterator(IFlowCursorIterator<TModel> cursorList) {
        this(cursorList, 0, cursorList.getCount());
    }

    public FlowCursorIterator(IFlowCursorIterator<TModel> cursorList, int startingLocation, long count) {
        this.cursorList = cursorList;
        this.position = startingLocation;
        this.count = Math.min(cursorList.getCount(), startingLocation + count);
    }

    @Override
    public boolean hasNext() {
        return position < count;
    }

    @Override
    public TModel next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return cursorList.getItem(position++);
    }

    @Override
    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public TModel previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return cursorList.getItem(--position);
    }

    @Override
    public int nextIndex() {
        return (int) position;
    }

    @Override
    public int previousIndex() {
        return (int) position - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cursor Iterator: remove not supported");
    }

    @Override
    public void set(TModel model) {
        throw new UnsupportedOperationException("Cursor Iterator: set not supported");
    }

    @Override
    public void add(TModel model) {
        throw new UnsupportedOperationException("Cursor Iterator: add not supported");
    }

    @Override
    public void close() {
        cursorList.close();
    }
}
