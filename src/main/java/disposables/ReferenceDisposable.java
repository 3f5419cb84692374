package disposables;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/**
 * Holds a value and hands it to onDispose once, on the first dispose; disposed once the value is gone.
 */
abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

	ReferenceDisposable(T value) {
		super(value);
	}

	protected abstract void onDispose(T value);

	@Override
	public final void dispose() {
		T value = getAndSet(null);
		if (value != null) {
			onDispose(value);
		}
	}

	@Override
	public final boolean isDisposed() {
		return get() == null;
	}
}
