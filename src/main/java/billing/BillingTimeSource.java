package billing;

import app.billing.ServerTimeSync;

/** The server clock under normal mode's name: the one app.billing.ServerTimeSync. */
public class BillingTimeSource {
    /**
     * The same instance as ServerTimeSync's, so a server time set through either name shows in
     * both.
     */
    public static ServerTimeSync getInstance() {
        return ServerTimeSync.getInstance();
    }
}
