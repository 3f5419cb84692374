package result;

/**
 * Outcome of a job that failed, with the message to show.
 */
public final class Failure {
    private final String message;

    public Failure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
