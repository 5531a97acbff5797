package device;

import events.Event;

/**
 * The reporting back-end of {@link AnalyticsLogger}: events go into an {@link EventQueue} that
 * posts them to the report server's device paths. The queue reads the stored server URL and app
 * id at each flush, so a flush after login picks up the new values.
 */
class DefaultDelegate implements AnalyticsDelegate {

    final EventQueue queue;
    /**
     * Read without a lock by onEvent and flush. While false, events are dropped rather than
     * queued, and no flush is sent.
     */
    private volatile boolean enabled = true;

    DefaultDelegate() {
        this(new EventQueue(ApiEndpoints.MSG_ID_PATH, ApiEndpoints.REPORT_EVENTS_PATH));
    }

    DefaultDelegate(EventQueue queue) {
        this.queue = queue;
        // The queue is initialised once per delegate, before any event can reach it.
        queue.init();
    }

    private void flush() {
        if (enabled) {
            queue.sendMessage(ApiEndpoints.FLUSH_WHAT);
        }
    }

    @Override
    public void onEvent(String eventKey, Event event, boolean immediately) {
        if (!enabled) {
            return;
        }
        queue.enqueue(eventKey, event);
        // Otherwise the event waits in the queue for the next lifecycle flush.
        if (immediately) {
            flush();
        }
    }

    /** Login changed the user or the server: send what is queued to the new one. */
    @Override
    public void onStop() {
        flush();
    }

    @Override
    public void onStart() {
        flush();
    }

    @Override
    public void onPause() {
        flush();
    }

    @Override
    public void onResume() {
        flush();
    }

    /** A new session began. */
    @Override
    public void onDestroy() {
        flush();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Turning reporting off sends no flush, since flush checks the new value. Turning it on
        // flushes what was queued before.
        this.enabled = enabled;
        flush();
    }
}
