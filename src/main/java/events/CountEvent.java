/*
 * Logs an event whose JSON holds an integer under the "count" key.
 */
package events;

public class CountEvent extends SingleValueEvent {

    public CountEvent(String name, int count) {
        super(name, "count", count);
    }
}
