/*
 * A process-wide executor that forwards main-thread posting, main-thread checks and disk IO work
 * to a delegate. The delegate starts as a DefaultTaskExecutor and can be replaced through the
 * public field. The two static Executor wrappers fetch the shared instance on every call, so they
 * always use the current delegate.
 */
package taskexecutor;

import androidx.arch.core.executor.DefaultTaskExecutor;

import java.util.concurrent.Executor;

public class TaskExecutor  extends androidx.arch.core.executor.TaskExecutor {
    public androidx.arch.core.executor.TaskExecutor delegate;

    public final androidx.arch.core.executor.TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile TaskExecutor instance;
    public static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            TaskExecutor.getInstance().executeOnDiskIO(runnable);
        }
    };
    public static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            TaskExecutor.getInstance().postToMainThread(runnable);
        }
    };

    public TaskExecutor() {
        delegate = defaultTaskExecutor;
    }
    /**
     * @return The shared instance, created on first use.
     */
    public static TaskExecutor getInstance() {
        // The fast path takes no lock once the instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            // The second check under the lock stops two threads that both saw null from each
            // creating an instance.
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }


    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }
}
