package upload;

/**
 * The server's answer to an upload: whether it was accepted, the HTTP code and the body text.
 * A request that never reached the server has code -1 and the error text as body.
 */
public class UploadResponse {
    private final boolean ok;
    private final int code;
    private final String body;

    public UploadResponse(boolean ok, int code, String body) {
        this.ok = ok;
        this.code = code;
        this.body = body;
    }

    public boolean isOk() {
        return ok;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
