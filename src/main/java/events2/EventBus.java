/*
 * A lazily created singleton that keeps a list of listeners for each EventType. It delivers events
 * to them synchronously, on the calling thread, in registration order.
 */
package events2;

import androidx.collection.ArrayMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventBus {
	
	private static EventBus instance;
	public static EventBus getInstance()
	{
		if (instance == null)
			instance = new EventBus();
		return instance;
	}
	
	final Map<EventType, List<EventListener>> listeners = new ArrayMap<EventType, List<EventListener>>();
	
	protected EventBus() {
		
	}
	
	public void addListener(EventListener listener, EventType type)
	{
		synchronized (listeners) {
			List<EventListener> lst = null;
			if (listeners.containsKey(type) == false) {
				lst = new LinkedList<EventListener>();
				listeners.put(type, lst);
			} else {
				lst = listeners.get(type);
			}
			// Registering the same listener twice for a type has no effect.
			if (lst.contains(listener) == false)
				lst.add(listener);
		}
	}
	
	public void notifyListeners(final EventType type, final Object data)
	{
		List<EventListener> lst = null;
		synchronized (listeners) {
			List<EventListener> _lst = listeners.get(type);
			// The list is copied under the lock and listeners are called outside it. A callback
			// can therefore register listeners without changing the ongoing dispatch or blocking
			// other threads.
			if (_lst != null)
				lst = new LinkedList<EventListener>(_lst);
		}
		if (lst == null) return;
		for (final EventListener e : lst) {
			e.onEvent(type, data);
		}
	}
	
	public void init() {
		
	}
}
