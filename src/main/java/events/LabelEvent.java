/*
 * Logs an event that carries one string under the "label" key.
 */
package events;

public class LabelEvent extends SingleValueEvent {

    public LabelEvent(String name, String label) {
        super(name, "label", label);
    }
}
