package disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Factory methods for Disposable instances.
 */
public abstract class Disposables {
	
	/**
	 * Returns the shared empty Disposable instance.
	 * @return the shared instance
	 */
	public static Disposable disposed() {
		return EmptyDisposable.INSTANCE;
	}
	
	/**
	 * Each call returns a new, not yet disposed instance whose dispose runs an empty runnable.
	 */
	public static Disposable empty() {
		return fromRunnable(Functions.EMPTY_RUNNABLE);
	}

	/**
	 * Creates a Disposable which calls the given Runnable when disposed.
	 * @param run
	 *            the runnable to call when disposing
	 * @return the Disposable instance
	 */
	public static Disposable fromRunnable(Runnable run) {
		// A null runnable is rejected here rather than when the disposable is disposed.
		ObjectHelper.requireNonNull(run, "run is null");
		return new RunnableDisposable(run);
	}
}
