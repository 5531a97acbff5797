/*
 * Callbacks an analytics backend implements for lifecycle changes, single events and turning
 * reporting on or off.
 */
package device;

import events.Event;

public interface AnalyticsDelegate {

    public void onStop();

    public void onStart();

    public void onPause();

    public void onResume();

    public void onEvent(String eventKey, Event event, boolean useAdvancedType);

    public void setEnabled(boolean enabled);

    public void onDestroy();
}
