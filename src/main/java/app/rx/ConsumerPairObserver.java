/*
 * Single observer that passes either one success value or one error to its matching consumer. It
 * keeps the upstream Disposable in the AtomicReference it inherits, and dispose and isDisposed
 * work through that same reference.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class ConsumerPairObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable {
    public final Consumer<? super T> onSuccessConsumer;
    public final Consumer<? super Throwable> onErrorConsumer;

    public ConsumerPairObserver(Consumer<? super T> onSuccessConsumer, Consumer<? super Throwable> onErrorConsumer) {
        super();
        this.onSuccessConsumer = onSuccessConsumer;
        this.onErrorConsumer = onErrorConsumer;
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
        // setOnce stores only the first Disposable; a later one is disposed and reported to
        // RxJavaPlugins.
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public void onSuccess(T value) {
        // Marks itself disposed before calling the consumer, so isDisposed is already true inside
        // the callback.
        lazySet(DisposableHelper.DISPOSED);
        try {
            onSuccessConsumer.accept(value);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Fatal errors are rethrown; any other failure from the success consumer goes to the
            // global error handler.
            RxJavaPlugins.onError(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorConsumer.accept(e);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Wraps both the original error and the consumer's failure, so neither is lost.
            RxJavaPlugins.onError(new CompositeException(e, ex));
        }
    }
}
