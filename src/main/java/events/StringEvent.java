/*
 * Logs one raw string under "params", unparsed, unlike the map and JSON kinds.
 */
package events;

public class StringEvent extends SingleValueEvent {

    public StringEvent(String name, String params) {
        super(name, "params", params);
    }
}
