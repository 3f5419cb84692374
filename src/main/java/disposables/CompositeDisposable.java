/*
 * Collects disposables so they can be released together; once disposed, the container refuses new
 * entries and disposes each one immediately. Its state is a volatile disposed flag plus an
 * OpenHashSet created on first add. Every mutation re-checks the flag inside synchronized(this),
 * and the unlocked first check skips the lock once disposed. dispose detaches the set under the
 * lock, disposes the entries outside it and rethrows any failures afterwards.
 */
package disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.disposables.DisposableContainer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Once set to true it is never reset.
     */
    public volatile boolean disposed;
    public OpenHashSet resources;

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet tmp = resources;
                    if (tmp == null) {
                        tmp = new OpenHashSet();
                        resources = tmp;
                    }

                    tmp.add(disposable);

                    return true;
                }
            }
        }

        // Reached only after disposal; the argument is disposed at once and false is returned.
        disposable.dispose();

        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        // remove disposes the entry only if delete actually detached it; delete on its own leaves
        // it alive.
        if (delete(disposable)) {
            disposable.dispose();

            return true;
        }

        return false;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = resources;
            resources = null;
        }

        // Runs outside the lock, so entry callbacks never execute while holding this monitor.
        disposeResources(set);
    }

    // Disposes every entry and rethrows the collected failures afterwards.
    public void disposeResources(OpenHashSet set) {
        if (set == null) {
            return;
        }
        List ex = null;
        // The instanceof test also skips empty null slots in the key array.
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable e) {
                    // Fatal errors propagate at once; other failures are collected so the
                    // remaining entries still get disposed. One failure is rethrown alone and two
                    // or more are thrown as a CompositeException.
                    Exceptions.throwIfFatal(e);
                    if (ex == null) {
                        ex = new ArrayList();
                    }
                    ex.add(e);
                }
            }
        }
        if (ex != null) {
            if (ex.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(((Throwable) (ex.get(0))));
            } else {
                throw new CompositeException(((List) (ex)));
            }
        }
    }

    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");

        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet set = resources;
            // Returns false when no set exists yet or the entry is absent.
            return (set != null && set.remove(disposable));
        }
    }
}
