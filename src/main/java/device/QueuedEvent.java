package device;

import events.Event;

/** One event waiting in the {@link EventQueue}: its key, the event and when it was made. */
class QueuedEvent {

    private final String eventName;
    private final Event event;
    /**
     * Taken at construction, so it records when the event was queued, not when it was sent.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Zero until setEventId is called.
     */
    private long eventId;

    QueuedEvent(String eventName, Event event) {
        this.eventName = eventName;
        this.event = event;
    }

    long getEventId() {
        return eventId;
    }

    void setEventId(long eventId) {
        this.eventId = eventId;
    }

    long getStartTime() {
        return startTime;
    }

    String getEventName() {
        return eventName;
    }

    Event getEvent() {
        return event;
    }
}
