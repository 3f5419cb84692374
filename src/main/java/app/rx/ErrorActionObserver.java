/*
 * Completable observer that runs an action on completion or hands an error to a consumer. It keeps
 * the upstream Disposable in the AtomicReference it inherits, and dispose and isDisposed read and
 * write that reference.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class ErrorActionObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable, Consumer<Throwable> {
    public final Consumer<? super Throwable> onErrorConsumer;
    public final Action onCompleteAction;

    public ErrorActionObserver(Consumer<? super Throwable> onErrorConsumer, Action onCompleteAction) {
        super();
        this.onErrorConsumer = onErrorConsumer;
        this.onCompleteAction = onCompleteAction;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public void onError(Throwable e) {
        try {
            onErrorConsumer.accept(e);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
        // The disposed mark is set after the consumer runs, so isDisposed still reads false during
        // the callback.
        lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public void onComplete() {
        try {
            onCompleteAction.run();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Fatal errors are rethrown; any other failure from the completion action is sent to
            // RxJavaPlugins instead of being thrown.
            RxJavaPlugins.onError(ex);
        }
        lazySet(DisposableHelper.DISPOSED);
    }

    /**
     * When used as a Consumer<Throwable>, it does not handle the error itself. It wraps the error
     * in OnErrorNotImplementedException and sends it to the RxJavaPlugins global handler.
     */
    @Override
    public void accept(Throwable t) {
        RxJavaPlugins.onError(new OnErrorNotImplementedException(t));
    }
}
