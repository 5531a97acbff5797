package net.renvatec;

/**
 * Listener fuer Fehler.
 *
 */
public interface FailureListener {

    public void onFailure(int status, String message);
}
