package filter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Which map and string events may be logged: an event whose name is refused is dropped. */
public class EventFilter {

    private static final EventFilter instance = new EventFilter();

    /**
     * Replaced whole and never changed in place, so readers see either the old set or the new one
     * without locking.
     */
    private volatile Set<String> refused = Collections.emptySet();

    public static EventFilter getInstance() {
        return instance;
    }

    /** Replaces the refused names; none are refused until this is called. */
    public void setRefusedNames(Collection<String> names) {
        // Copied, so later changes to the caller's collection leave this set as it is. Null clears
        // the refusals.
        refused = names == null ? Collections.<String>emptySet() : new HashSet<>(names);
    }

    public boolean allowMapEvent(String name, Map<String, Object> params) {
        return !refused.contains(name);
    }

    public boolean allowStringEvent(String name, String params) {
        return !refused.contains(name);
    }
}
