package net.renvatec;

/**
 * Listener für Fehlermeldungen.
 *
 */
public interface ErrorListener {

    public void onError(String message);
}
