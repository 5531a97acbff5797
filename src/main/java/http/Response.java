package http;

/**
 * The status code and body text a server answered.
 */
public class Response {
    private final int code;
    private final String body;

    /**
     * Code and body are fixed when the answer is read and never change.
     */
    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
