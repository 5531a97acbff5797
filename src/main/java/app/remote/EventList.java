/*
 * Describes a response whose payload type, Event, declares no fields.
 */
package app.remote;

import api.ApiResponse;

public class EventList extends ApiResponse<EventList.Event> {

    public class Event {

    }
}
