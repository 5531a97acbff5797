package callback;

import response.Response;

/** Gets the game server's answer to a request. */
public interface ResponseCallback {
    /**
     * Called at most once per post, from RequestManager.onEvent.
     */
    void onResponse(Response response);
}
