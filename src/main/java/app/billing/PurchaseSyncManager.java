/*
 * Links billing callbacks, the socket server and analytics for in-app purchases, held in one
 * lazily created shared instance. Billing callbacks either send a verify or pending packet through
 * SocketClient or queue a configured item locally, while EventBus events drive product queries,
 * retries, result handling and owned-purchase reporting. Pending packets sit in a map keyed by
 * order id until a result push removes them; the map is written to a file on pause and read back
 * on resume. A separate file-backed set records order ids already sent for consumption. Callbacks
 * and events arrive only after registerListeners hands this instance to BillingBridge and
 * EventBus.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.ActiveItem;
import device.AppContext;
import app.core.DebugLog;
import com.appsflyer.JsonHelper;
import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;

import app.strings.StringDecoder;
import app.config.ConfigManager;
import app.config.IdentityStore;
import app.config.SettingsStore;
import connection.SocketClient;
import connection.SyncEvent;
import app.core.BillingBridge;
import app.core.BillingListener;
import device.AnalyticsLogger;
import events2.EventBus;
import events2.EventListener;
import events2.EventType;
import model.PurchaseItem;
import model.SettingsResponse;
import push.PushMessage;
import com.google.gson.reflect.TypeToken;
import request.ConsumePurchaseRequest;
import request.PendingPurchaseRequest;
import request.PurchaseVerifyRequest;
import js.EventTracker;
import app.core.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSyncManager implements EventListener, BillingListener {
    /**
     * Filled once by the static initializer at the bottom of the class.
     */
    private static String TAG = "";
    /**
     * Order id to pending packet; entries leave only on a result push with code 200 or -1, on
     * retry re-keying, or when savePendingRequests clears the map after writing it out.
     */
    private Map<String, PendingPurchaseRequest> pendingRequests = new HashMap();
    private static PurchaseSyncManager instance;
    /**
     * Configured items not yet expired, kept in the order they were last enqueued;
     * pruneExpiredItems drops the expired ones.
     */
    private final List<PurchaseItem.PurchaseItemData> pendingItems = new LinkedList();
    /**
     * Last product set taken from settings; onInitFinished reads it to report prices, so it stays
     * null until a SYNC_CONFIG event has found one.
     */
    public SettingsResponse.ProductSet syncConfig;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static PurchaseSyncManager getInstance() {
        if (instance == null) {
            instance = new PurchaseSyncManager();
        }
        return instance;
    }
    /**
     * Reads the stored set of consumed order ids; a missing file, a parse failure or a null result
     * all give an empty set, so callers never get null.
     */
    private HashSet<String> loadConsumedTokens() {
        try {
            String fileContent = AppUtils.readFile(AppContext.getContext(), StringDecoder.decode(new byte[0], ""), true);
            HashSet<String> history = (HashSet) JsonHelper.getInstance().fromJson(fileContent,  new TypeToken<Set<String>>() {
            }.getType());
            if (history == null) {
                return new HashSet();
            }
            return history;
        } catch (Exception e) {
            return new HashSet();
        }
    }
    /**
     * Sends a consume packet at most once per order id, as judged by the stored set.
     */
    public void consumeBillingIapPurchase(String orderId) {
        HashSet<String> history = loadConsumedTokens();
        // An id already in the set was sent before, so repeated calls end here without network
        // traffic.
        if (history.contains(orderId)) {
            return;
        }
        ConsumePurchaseRequest packet = new ConsumePurchaseRequest();
        ConsumePurchaseRequest.Data data = (ConsumePurchaseRequest.Data) packet.data;
        data.orderId = orderId;
        // The id is recorded only when sendPacket reports success, so a failed send is tried again
        // on the next call with that id.
        if (SocketClient.getInstance().sendPacket(packet)) {
            history.add(orderId);
            saveConsumedTokens(history);
        }
    }
    /**
     * Returns false instead of throwing when writing fails; callers ignore the result, so a failed
     * write just leaves the old file in place.
     */
    private boolean saveConsumedTokens(HashSet<String> orderIds) {
        try {
            AppUtils.writeFile(AppContext.getContext(),  StringDecoder.decode(new byte[0], ""),  JsonHelper.getInstance().toJson(orderIds), true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * BillingBridge gets this object as its BillingListener, and the three EventBus registrations
     * match the three cases handled in onEvent.
     */
    public void registerListeners(Activity activity) {
        BillingBridge.init(activity, this);
        EventBus.getInstance().addListener(this, EventType.PUSH_MESSAGE);
        EventBus.getInstance().addListener(this, EventType.SYNC_EVENT);
        EventBus.getInstance().addListener(this, EventType.OWNED_PURCHASES);
    }

    /**
     * Adds a configured item to the queue unless it has already expired by server time.
     */
    private void enqueueItem(PurchaseItem.PurchaseItemData newItem) {
        // expireSeconds is in seconds and server time in milliseconds, so it is scaled by 1000
        // first; e.g. expireSeconds 100 gives 100000, and a server time of 150000 drops the item.
        if (newItem.expireSeconds * 1000L < ServerTimeSync.getInstance().getServerTime()) {
            DebugLog.d(TAG,   StringDecoder.decode(new byte[0], "") + newItem.id);
            return;
        }
        // move the item to the end of the queue
        this.pendingItems.remove(newItem);
        // Because the item was removed first, a repeat enqueue moves it to the tail instead of
        // leaving two copies.
        this.pendingItems.add(newItem);
        DebugLog.d(TAG,  StringDecoder.decode(new byte[0], "") + newItem.id);
    }

    /**
     * Takes the purchase JSON from billing and either sends it to the server for verification or
     * queues the matching configured item.
     */
    @Override
    public void onPurchased(String purchaseInfo) {
        Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
        try {
            JSONObject joPurchaseInfo = new JSONObject(purchaseInfo);
            // getString throws if the key is absent, so such a purchase ends in the catch below
            // and nothing is sent or queued.
            PurchaseItem.PurchaseItemData itemData = findItemById(joPurchaseInfo.getString(StringDecoder.decode(new byte[]{72, 23, 87, 84, 76, 82, 76, 44, 92}, "")));
            List<PurchaseItem.PurchaseItemData> purchaseItems = (ConfigManager.getInstance().config == null || ConfigManager.getInstance().config.purchaseItems == null) ? null : ConfigManager.getInstance().config.purchaseItems;
            // Three cases send a verify packet: no configured items, no configured item with this
            // id, or a matched item already past its expiry; only a live matched item is queued.
            if (purchaseItems == null || purchaseItems.size() == 0) {
                Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
                submitVerify(joPurchaseInfo);
            } else if (itemData == null) {
                Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
                submitVerify(joPurchaseInfo);
            } else if (itemData.expireSeconds * 1000L < ServerTimeSync.getInstance().getServerTime()) {
                Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
                submitVerify(joPurchaseInfo);
            } else {
                Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
                enqueueItem(itemData);
            }
            DebugLog.d(TAG,   StringDecoder.decode(new byte[0], "") + ((purchaseItems == null || purchaseItems.size() == 0) ? true : false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands both strings to addPendingRequest unchanged, productId as its first argument and
     * productInfo as its second.
     */
    @Override
    public void onProductInfo(String productId, String productInfo) {
        Log.v(TAG,   StringDecoder.decode(new byte[0], ""));
        addPendingRequest(productId, productInfo);
    }
    @Override
    public void onError(int resultCode) {
    }

    /**
     * Reports prices for each product in syncConfig once billing has finished setting up; nothing
     * happens until syncFromConfig has stored a product set.
     */
    @Override
    public void onInitFinished() {
        if (this.syncConfig != null) {
            if (this.syncConfig.inAppItems != null) {
                List<ProductPrice> inApps = new LinkedList<>();
                for (SettingsResponse.ProductEntry entry : this.syncConfig.inAppItems) {
                    String price = BillingBridge.getPrice(entry.productId);
                    // Products with no price from BillingBridge are left out, so a list may be
                    // empty yet is still reported when its item list exists.
                    if (!TextUtils.isEmpty(price)) {
                        ProductPrice product = new ProductPrice();
                        product.id = entry.productId;
                        product.Ie = price;
                        product.If = BillingBridge.getCurrency(entry.productId);
                        product.type =  StringDecoder.decode(new byte[0], "");
                        inApps.add(product);
                    }
                }
                EventTracker.getInstance().onInAppPrices(inApps);
            }
            // Built the same way as the in-app list above, with its own type string and tracker
            // callback.
            if (this.syncConfig.subscriptionItems != null) {
                List<ProductPrice> subsList = new LinkedList<>();
                for (SettingsResponse.ProductEntry entry : this.syncConfig.subscriptionItems) {
                    String price = BillingBridge.getPrice(entry.productId);
                    if (!TextUtils.isEmpty(price)) {
                        ProductPrice product = new ProductPrice();
                        product.id = entry.productId;
                        product.Ie = price;
                        product.If = BillingBridge.getCurrency(entry.productId);
                        product.type =  StringDecoder.decode(new byte[0], "");
                        subsList.add(product);
                    }
                }
                EventTracker.getInstance().onSubscriptionPrices(subsList);
            }
        }
    }


    public void init() {
    }
    /**
     * SYNC_CONFIG is the only event kind acted on; every other kind returns at once.
     */
    private void handleSyncEvent(SyncEvent.Kind event) {
        switch (event) {
            case SYNC_CONFIG:
                syncFromConfig();
                return;
            default:
                return;
        }
    }
    /**
     * Queries billing for the product ids in the current settings, then releases billing and
     * resends pending packets.
     */
    private void syncFromConfig() {
        SettingsResponse.ProductSet productSet = null;
        SettingsResponse.Result settings = SettingsStore.getInstance().getSettings();
        // syncConfig is replaced only when settings hold a product set, so a missing one keeps the
        // previous value while skipping the query.
        if (!(settings == null || settings.sync == null || settings.sync.productSet == null)) {
            productSet = settings.sync.productSet;
            this.syncConfig = productSet;
        }
        if (productSet != null) {
            // Either array stays null when its item list is missing, and queryProducts receives
            // that null.
            String[] skuArray = null;
            String[] subsArray = null;
            if (productSet.subscriptionItems != null) {
                subsArray = new String[productSet.subscriptionItems.size()];
                for (int j = 0; j < productSet.subscriptionItems.size(); j++) {
                    subsArray[j] = productSet.subscriptionItems.get(j).productId;
                }
            }
            if (productSet.inAppItems != null) {
                skuArray = new String[productSet.inAppItems.size()];
                for (int j = 0; j < productSet.inAppItems.size(); j++) {
                    skuArray[j] = productSet.inAppItems.get(j).productId;
                }
            }
            // The user id is set before the query so it is in place when queryProducts runs.
            BillingBridge.setUserId(IdentityStore.getInstance().getIdentity().userId);
            BillingBridge.queryProducts(skuArray, subsArray);
        }
        // These two steps run whether or not a product set was found.
        BillingBridge.release();
        retryPendingRequests();
    }
    /**
     * Builds a verify packet from four optString fields, each defaulting to an empty string when
     * its key is absent, and sends it.
     */
    private void submitVerify(JSONObject joPurchaseInfo) {
        Log.v(TAG,   StringDecoder.decode(new byte[0], ""));
        AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[0], ""), 1, true);
        PurchaseVerifyRequest packet = new PurchaseVerifyRequest();
        ((PurchaseVerifyRequest.Data) packet.data).orderId = joPurchaseInfo.optString(StringDecoder.decode(new byte[0], ""), "");
        ((PurchaseVerifyRequest.Data) packet.data).packageName = joPurchaseInfo.optString( StringDecoder.decode(new byte[0], ""), "");
        ((PurchaseVerifyRequest.Data) packet.data).productId = joPurchaseInfo.optString( StringDecoder.decode(new byte[0], ""), "");
        ((PurchaseVerifyRequest.Data) packet.data).purchaseToken = joPurchaseInfo.optString(StringDecoder.decode(new byte[0], ""), "");
        // The second count event fires only after a successful send, so comparing it with the
        // first shows how many sends failed.
        if (SocketClient.getInstance().sendPacket(packet)) {
            AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[0], ""), 1, true);
        }
    }


    /**
     * Builds a pending packet, keeps it under the order id found inside purchaseData, then sends
     * it.
     */
    private void addPendingRequest(String purchaseData, String signature) {
        Log.v(TAG,   StringDecoder.decode(new byte[0], ""));
        AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[0], ""), 1, true);
        PendingPurchaseRequest request = new PendingPurchaseRequest();
        ((PendingPurchaseRequest.Data) request.data).purchaseData = purchaseData;
        ((PendingPurchaseRequest.Data) request.data).signature = signature;
        ((PendingPurchaseRequest.Data) request.data).packageName = AppContext.getContext().getPackageName();
        try {
            // Invalid JSON throws and is only logged, so such a packet is still sent but never
            // stored for retry or saving.
            String orderId = new JSONObject(((PendingPurchaseRequest.Data) request.data).purchaseData).optString( StringDecoder.decode(new byte[0], ""), "");
            // An empty order id also skips storing; an existing entry with the same id is
            // overwritten.
            if (!TextUtils.isEmpty(orderId)) {
                this.pendingRequests.put(orderId, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The packet stays in the map whether or not this send succeeds; only a result push
        // removes it.
        if (SocketClient.getInstance().sendPacket(request)) {
            AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[0], ""), 1, true);
        }
    }

    /**
     * Linear search of the configured items for an exact id match; null or empty config and no
     * match all return null.
     */
    PurchaseItem.PurchaseItemData findItemById(String orderId) {
        List<PurchaseItem.PurchaseItemData> items = (ConfigManager.getInstance().config == null || ConfigManager.getInstance().config.purchaseItems == null) ? null : ConfigManager.getInstance().config.purchaseItems;
        if (items == null || items.size() == 0 ) {
            return null;
        }
        for (PurchaseItem.PurchaseItemData item : items) {
            if (TextUtils.equals(item.id, orderId)) {
                return item;
            }
        }
        return null;
    }
    /**
     * The cast on each branch depends on the publisher sending the payload type that matches the
     * event type.
     */
    @Override
    public void onEvent(EventType type, Object param) {
        switch (type) {
            case PUSH_MESSAGE:
                dispatchPushType((PushMessage) param);
                return;
            case SYNC_EVENT:
                handleSyncEvent((SyncEvent.Kind) param);
                return;
            case OWNED_PURCHASES:
                syncOwnedPurchases();
                return;
            default:
                return;
        }
    }
    /**
     * Splits configured items by purchase state, reports both groups to EventTracker and trims the
     * consumed-id file; null config leaves the file untouched.
     */
    private void syncOwnedPurchases() {
        List<PurchaseItem.PurchaseItemData> items = (ConfigManager.getInstance().config == null || ConfigManager.getInstance().config.purchaseItems == null) ? null : ConfigManager.getInstance().config.purchaseItems;
        if (items != null) {
            List<ActiveItem> expiredList = new LinkedList<>();
            List<PendingOrder> pendingList = new LinkedList<>();
            HashSet<String> history = loadConsumedTokens();
            Set<String> ownedOrderIds = new HashSet<>();
            for (PurchaseItem.PurchaseItemData item : items) {
                // Items BillingBridge reports as purchased go to the active list with their expiry
                // in milliseconds and are also queued.
                if (BillingBridge.isPurchased(item.id)) {
                    ActiveItem expiredItem = new ActiveItem();
                    expiredItem.id = item.id;
                    expiredItem.expireTime = item.expireSeconds * 1000L;
                    expiredList.add(expiredItem);
                    enqueueItem(item);
                } else {
                    // Other items have their order id collected; those not yet in the stored set
                    // also go to the pending list.
                    ownedOrderIds.add(item.orderId);
                    if (!history.contains(item.orderId)) {
                        PendingOrder pendingItem = new PendingOrder();
                        pendingItem.id = item.id;
                        pendingItem.orderId = item.orderId;
                        pendingList.add(pendingItem);
                    }
                }
            }
            // drop stored order ids that are no longer listed
            Iterator<String> iterator = history.iterator();
            // Trims the stored set to ids seen in the loop above; e.g. a stored set {A, B} with
            // collected ids {B, C} becomes {B}, and C was also added to the pending list.
            while (iterator.hasNext()) {
                if (!ownedOrderIds.contains(iterator.next())) {
                    iterator.remove();
                }
            }
            saveConsumedTokens(history);
            Log.v(TAG,   StringDecoder.decode(new byte[0], ""));
            // Pending orders are reported before active items.
            EventTracker.getInstance().onPendingOrders(pendingList);
            EventTracker.getInstance().onActiveItems(expiredList);
        }
    }
    /**
     * Picks a handler by push type, comparing the hash first and then the full string, so two
     * types with the same hash cannot be confused.
     */
    private void dispatchPushType(PushMessage push) {
        char c;
        String type = push.type;
        int hashCode = type.hashCode();
        // Each branch sets c to the handler index, or 255 when the hash or the string does not
        // match, which leads to the switch default and no action.
        if (hashCode != -2143118239) {
            if (hashCode != -181021032) {
                if (hashCode != 1055950126) {
                    if (hashCode == 2058727989 && type.equals( StringDecoder.decode(new byte[0], ""))) {
                        c = 3;
                    } else {
                        c = 255;
                    }
                } else if (type.equals( StringDecoder.decode(new byte[0], ""))) {
                    c = 1;
                } else {
                    c = 255;
                }
            } else if (type.equals( StringDecoder.decode(new byte[0], ""))) {
                c = 0;
            } else {
                c = 255;
            }
        } else if (type.equals( StringDecoder.decode(new byte[0], ""))) {
            c = 2;
        } else {
            c = 255;
        }
        // Cases 0 to 3 map to the check, status, prune and result handlers; case 2 passes only the
        // payload string.
        switch (c) {
            case 0:
                handleCheckPush(push);
                return;
            case 1:
                handleStatusPush(push);
                return;
            case 2:
                pruneExpiredItems(push.payload);
                return;
            case 3:
                handleResultPush(push);
                return;
            default:
                return;
        }
    }
    private void handleCheckPush(PushMessage push) {
        try {
            if (new JSONObject(push.payload).has( StringDecoder.decode(new byte[0], ""))) {
                return;
            }
        } catch (JSONException e) {
        }
    }
    /**
     * Logs the code inside a nested status object, counting an event when it is 0; otherwise logs
     * a top-level field if present.
     */
    private void handleStatusPush(PushMessage push) {
        Log.v(TAG,   StringDecoder.decode(new byte[0], ""));
        try {
            JSONObject jo = new JSONObject(push.payload);
            if (jo.has( StringDecoder.decode(new byte[0], ""))) {
                JSONObject statusObj = jo.getJSONObject( StringDecoder.decode(new byte[0], ""));
                if (statusObj.has( StringDecoder.decode(new byte[0], ""))) {
                    int code = statusObj.getInt( StringDecoder.decode(new byte[0], ""));
                    Log.v(TAG,   StringDecoder.decode(new byte[0], "") + code);
                    // Only code 0 is counted; any other value is only logged.
                    if (code == 0) {
                        AnalyticsLogger.sendCountEvent( StringDecoder.decode(new byte[0], ""), 1, true);
                    }
                }
            } else if (jo.has( StringDecoder.decode(new byte[0], ""))) {
                Log.v(TAG,   StringDecoder.decode(new byte[0], "") + jo.getString( StringDecoder.decode(new byte[0], "")));
            }
        } catch (Exception e) {
        }
    }
    /**
     * Reads a nested result code for a pending packet and, where the code allows, drops that
     * packet from pendingRequests.
     */
    private void handleResultPush(PushMessage push) {
        Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
        try {
            JSONObject jo = new JSONObject(push.payload);
            if (jo.has( StringDecoder.decode(new byte[0], ""))) {
                JSONObject resultObj = jo.getJSONObject( StringDecoder.decode(new byte[0], ""));
                if (resultObj.has( StringDecoder.decode(new byte[0], ""))) {
                    int code = resultObj.getInt( StringDecoder.decode(new byte[0], ""));
                    // Code 200 counts a success and removes the entry, so retryPendingRequests
                    // will not resend it.
                    if (code == 200) {
                        AnalyticsLogger.sendCountEvent( StringDecoder.decode(new byte[0], ""), 1, true);
                        String orderId = resultObj.optString( StringDecoder.decode(new byte[0], ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG,   StringDecoder.decode(new byte[0], "") + code);
                            this.pendingRequests.remove(orderId);
                        }
                    } else if (code == -1) {
                        String orderId2 = resultObj.optString( StringDecoder.decode(new byte[0], ""), "");
                        if (!TextUtils.isEmpty(orderId2)) {
                            Log.v(TAG,   StringDecoder.decode(new byte[0], "") + code);
                            this.pendingRequests.remove(orderId2);
                        }
                    } else {
                        Log.v(TAG,   StringDecoder.decode(new byte[0], "") + code);
                    }
                }
            } else if (jo.has( StringDecoder.decode(new byte[0], ""))) {
                Log.v(TAG,   StringDecoder.decode(new byte[0], "") + jo.getString( StringDecoder.decode(new byte[0], "")));
            }
        } catch (Exception e) {
        }
    }
    /**
     * Resends every stored packet through addPendingRequest, which also stores it again under the
     * order id found in its purchaseData.
     */
    private void retryPendingRequests() {
        if (this.pendingRequests != null && !this.pendingRequests.isEmpty()) {
            // iterate over a copy; addPendingRequest puts entries back into the map
            Iterator<Map.Entry<String, PendingPurchaseRequest>> iterator = new HashMap<>(this.pendingRequests).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PendingPurchaseRequest> entry = iterator.next();
                // The entry is removed first so that a packet with no readable order id drops out,
                // while a readable one is put back by addPendingRequest.
                this.pendingRequests.remove(entry.getKey());
                PendingPurchaseRequest request = entry.getValue();
                Log.v(TAG,  StringDecoder.decode(new byte[0], ""));
                addPendingRequest(((PendingPurchaseRequest.Data) request.data).purchaseData, ((PendingPurchaseRequest.Data) request.data).signature);
                // This removes only from the copied map being iterated, not from pendingRequests.
                iterator.remove();
            }
        }
    }

    /**
     * Merges packets saved by savePendingRequests into the map; entries with the same key replace
     * those in memory, and a missing or bad file changes nothing.
     */
    private void loadPendingRequests() {
        try {
            String data = AppUtils.readFile(AppContext.getContext(),  StringDecoder.decode(new byte[0], ""), true);
            if (!TextUtils.isEmpty(data)) {
                HashMap<String, PendingPurchaseRequest> map = (HashMap) JsonHelper.getInstance().fromJson(data,  new TypeToken<HashMap<String, PendingPurchaseRequest>>() {
                }.getType());
                if (map != null && !map.isEmpty()) {
                    this.pendingRequests.putAll(map);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the whole map as JSON and then empties it, so pause and resume move the packets to a
     * file and back.
     */
    private void savePendingRequests() {
        String s;
        try {
            if (this.pendingRequests != null && !TextUtils.isEmpty(s = JsonHelper.getInstance().toJson(this.pendingRequests))) {
                AppUtils.writeFile(AppContext.getContext(),  StringDecoder.decode(new byte[0], ""), s, true);
                // Clearing happens only after writeFile returns; if toJson gives an empty string
                // or the write throws, the map keeps its entries.
                this.pendingRequests.clear();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops queued items whose expiry has passed by server time and releases billing if any were
     * removed.
     */
    private void pruneExpiredItems(String payload) {
        boolean expired = false;
        try {
            // A payload that has this key stops here; invalid JSON falls through and the queue is
            // still pruned.
            if (new JSONObject(payload).has( StringDecoder.decode(new byte[0], ""))) {
                return;
            }
        } catch (JSONException e) {
        }
        Iterator<PurchaseItem.PurchaseItemData> it = this.pendingItems.iterator();
        while (it.hasNext()) {
            PurchaseItem.PurchaseItemData item = it.next();
            // Same seconds-to-milliseconds comparison as in enqueueItem.
            if (item.expireSeconds * 1000L < ServerTimeSync.getInstance().getServerTime()) {
                it.remove();
                expired = true;
            }
        }
        // Billing is released only when at least one item was removed.
        if (expired) {
            BillingBridge.release();
        }
    }

    public boolean isBillingInitSuccess() {
        return BillingBridge.isBillingInitSuccess();
    }

    /**
     * Restores saved packets from the file.
     */
    public void onResume(Activity activity) {
        loadPendingRequests();
    }

    /**
     * Saves packets and empties the in-memory map.
     */
    public void onPause(Activity activity) {
        savePendingRequests();
    }

    static {
        // TAG is set once when the class loads, before any instance logs with it.
        TAG = StringDecoder.decode(new byte[0], "");
    }
}
