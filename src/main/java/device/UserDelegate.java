package device;

/** The reporting back-end for a signed-in user: as {@link DefaultDelegate}, on the user paths. */
class UserDelegate extends DefaultDelegate {

    UserDelegate() {
        // Same queue behaviour, but posted to the user message-id and report paths.
        super(new EventQueue(ApiEndpoints.USER_MSG_ID_PATH, ApiEndpoints.USER_REPORT_PATH));
    }
}
