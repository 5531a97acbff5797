package billing;

import app.billing.CacheEventHandler;

/** Normal mode's event sync, the same as alternate mode's CacheEventHandler. */
public class BillingSyncManager extends CacheEventHandler {

    /**
     * Its own instance, so its kept events are separate from CacheEventHandler's.
     */
    private static final BillingSyncManager instance = new BillingSyncManager();

    public static BillingSyncManager getInstance() {
        return instance;
    }
}
