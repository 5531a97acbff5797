package billing;

import app.billing.ServerTimeSync;

/** The server clock under its other name (app.billing.ServerTimeSync). */
class BillingTimer {
    /**
     * The same shared instance, so a time set here shows everywhere.
     */
    static ServerTimeSync getInstance() {
        return ServerTimeSync.getInstance();
    }
}
