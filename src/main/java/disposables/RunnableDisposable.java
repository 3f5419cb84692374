/*
 * Keeps a Runnable in its ReferenceDisposable base; onDispose casts the stored value back and runs
 * it.
 */
package disposables;

public final class RunnableDisposable extends ReferenceDisposable {
	@Override
	public void onDispose(Object value) {
		execute(Runnable.class.cast(value));
	}

	public void execute(Runnable run) {
		run.run();
	}

	@Override
	public String toString() {
		return "RunnableDisposable("+"disposed="+isDisposed()+", "+String.valueOf(get())+")";
	}

	public RunnableDisposable(Runnable run) {
		super(run);
	}
}
