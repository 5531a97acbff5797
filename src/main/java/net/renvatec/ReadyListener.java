package net.renvatec;

/**
 * Listener für Bereitschaftszustand.
 *
 */
public interface ReadyListener {

    public void onReady();
}
