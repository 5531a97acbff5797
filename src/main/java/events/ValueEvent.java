/*
 * Builds a screen event whose JSON holds, beside the name, nine keys for where it happened, the
 * action, a number and four item details. Each field goes under its own key in putValues, and a
 * null string leaves its key out.
 */
package events;

import org.json.JSONException;
import org.json.JSONObject;

/** A screen event with a value and, optionally, the item it concerns. */
public class ValueEvent extends Event {

    private final String screen;
    private final String category;
    private final String action;
    private final String label;
    private final double value;
    private final String itemId;
    private final String itemName;
    private final String itemCategory;
    private final String itemPrice;

    /**
     * The event name is the fifth argument and becomes the base name; screen, category, action and
     * label come before it.
     */
    public ValueEvent(String screen, String category, String action, String label, String eventName,
                      double value, String itemId, String itemName, String itemCategory, String itemPrice) {
        super(eventName);
        this.screen = screen;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCategory = itemCategory;
        this.itemPrice = itemPrice;
    }

    @Override
    protected void putValues(JSONObject json) throws JSONException {
        json.put("screen", screen);
        json.put("category", category);
        json.put("action", action);
        json.put("label", label);
        // Putting NaN or an infinite double throws JSONException; Event.toJson then logs it and
        // returns the JSON built so far, without the item keys below.
        json.put("value", value);
        json.put("itemId", itemId);
        json.put("itemName", itemName);
        json.put("itemCategory", itemCategory);
        json.put("itemPrice", itemPrice);
    }
}
