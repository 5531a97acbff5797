package connection;

import model.ResultMessage;

/** The answer to one request. */
public interface ResultCallback {

    /**
     * Called with the answer to the one request it was given for.
     */
    void onResult(ResultMessage result);
}
