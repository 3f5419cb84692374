package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public abstract class TaskAwait {

    /**
     * Waits for the completion of a task without blocking the thread.
     *
     * @param task The task you want to await completion on.
     * @param completion The continuation to resume with the result.
     * @return The result of the task, or the suspension marker. If the task failed, its exception is thrown.
     */
    public static Object await(Task task, Continuation completion) {
        return awaitWithCancel(task, null, completion);
    }

    public static Object awaitWithCancel(final Task task, final CancellationTokenSource onCancel, Continuation completion) {
        // Fast path: a finished task returns or throws at once, with no continuation and no
        // suspension.
        if (task.isComplete()) {
            // The exception is checked before isCanceled, as in the listener, so a failed task
            // throws its own exception rather than CancellationException.
            Exception exception = task.getException();
            if (exception != null) {
                // A rejected task is simple: we are done waiting, so throw the exception.
                throw sneakyThrow(exception);
            } else if (task.isCanceled()) {
                throw new CancellationException("Task " + task + " was cancelled normally.");
            }
            return task.getResult();
        }
        // intercepted() makes the resume go through the caller's dispatcher, not the thread that
        // completes the task.
        final CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);
        // Links the continuation to the caller's job so that cancelling the coroutine cancels this
        // wait.
        continuation.initCancellability();
        // The listener runs on whichever thread completes the task.
        task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {
            @Override
            public final void onComplete(Task completedTask) {
                Exception exception = completedTask.getException();
                if(exception == null) {
                    if(completedTask.isCanceled()) {
                        // Cancelling with a null cause ends the wait with a CancellationException.
                        continuation.cancel((Throwable)null);
                    } else {
                        // Successful results are passed to the continuation unboxed.
                        continuation.resumeWith(completedTask.getResult());
                    }
                } else {
                    continuation.resumeWith(ResultKt.createFailure(exception));
                }

            }
        });
        // onCancel is optional. It runs whenever the continuation is cancelled, including when the
        // task itself reports cancellation.
        if(onCancel != null) {
            continuation.invokeOnCancellation(new Function1() {
                public final void handleCancel(Throwable cause) {
                    onCancel.cancel();
                }

                @Override
                public Object invoke(Object cause) {
                    this.handleCancel((Throwable)cause);
                    return Unit.INSTANCE;
                }
            });
        }

        // This is the value if the listener already resumed, and throws if it resumed with a
        // failure. Otherwise it is COROUTINE_SUSPENDED.
        Object result = continuation.getResult();
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(completion);
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
