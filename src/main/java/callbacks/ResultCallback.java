package callbacks;

/**
 * Receives the outcome of an operation: a result object on success or an error code on failure.
 * The base implementation does nothing.
 */
public class ResultCallback {

    /** Reasons an operation failed. */
    public enum ErrorCode {
    }

    public void onSuccess(Object result) {
    }

    public void onError(Object errorCode) {
    }
}
