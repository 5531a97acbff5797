package net.renvatec;

import org.json.JSONObject;

/**
 * Listener fuer JSON Messages.
 *
 */
public interface JsonMessageListener {

    /**
     * Eine JSON Message wurde empfangen.
     *
     * @param source Protokoll Instanz.
     * @param message JSONObject.
     */
    public void onMessage(ProtocolClient source, JSONObject message);
}
