/*
 * Callback that receives an event's type and payload from EventBus.
 */
package events2;

public interface EventListener {

	void onEvent(EventType type, Object data);
	
}
