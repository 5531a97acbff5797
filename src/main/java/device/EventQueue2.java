package device;

/** The reporting back-end for a signed-in user: as {@link DefaultDelegate}, on the user paths. */
class EventQueue2 extends DefaultDelegate {

    EventQueue2() {
        super(new EventQueue(ApiEndpoints.USER_MSG_ID_PATH, ApiEndpoints.USER_REPORT_PATH));
    }
}
