package billing;

import app.billing.ServerTimeSync;

/** Normal mode's server clock, set from the config answer (alternate mode's is ServerTimeSync). */
public class BillingTimeSource extends ServerTimeSync {

    private static final BillingTimeSource instance = new BillingTimeSource();

    public static BillingTimeSource getInstance() {
        return instance;
    }
}
