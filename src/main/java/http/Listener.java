package http;

/**
 * Hears how a request ended.
 */
public interface Listener {
    /** The server answered with a success status. */
    void onSuccess(Request request, Response response);

    /** The server answered with another status. */
    void onFailure(Request request, int statusCode, String response);

    /** No answer could be had; {@code response} is null when none came. */
    void onError(Request request, Throwable error, Response response);
}
