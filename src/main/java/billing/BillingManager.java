/*
 * Connects the app's billing bridge to the game server: it listens on an event bus for connection,
 * expiry, owned-purchase and push events, and receives purchase, product-info and init callbacks
 * from the billing bridge. A completed purchase is either sent to the server for verification or,
 * when the configured item has not yet expired, only re-queued for expiry tracking. Pending
 * purchase requests live in a map keyed by order id; they are re-sent whenever a session becomes
 * ready, dropped when a push reports their result, and written to a file on pause and read back on
 * resume. Consumed order ids are kept in a separate file so each one is sent for consumption once
 * and is pruned during purchase sync.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import device.AnalyticsLogger;
import api.RequestManager;
import app.core.BillingBridge;
import app.core.BillingListener;
import callback.ResponseCallback;
import app.strings.StringDecoder;
import app.core.DebugLog;
import com.appsflyer.JsonHelper;
import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;
import com.appsflyer.ContextHolder;
import connection.SessionClient;
import connection.SocketClient;
import dto.ResponseEnvelope;
import events2.EventBus;
import events2.EventListener;
import events2.EventType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import model.ProductState;
import model.PurchaseItem;
import model.SettingsResponse;
import network.ConnectionMonitor;
import org.json.JSONException;
import org.json.JSONObject;
import app.model.ConstantsHolder;
import purchase.ConsumePurchaseRequest;
import purchase.PendingPurchaseRequest;
import purchase.PurchaseVerifyRequest;
import push.PushMessage;
import response.Response;
import app.config.ConfigManager;
import app.config.IdentityStore;
import app.config.SettingsStore;
import app.billing.ServerTimeSync;
import js.EventTracker;
import com.google.gson.reflect.TypeToken;
import app.core.AppUtils;

public class BillingManager implements EventListener, BillingListener {

    private static BillingManager instance;

    /**
     * Lazily created on the first call; each later call returns that same instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }

        return instance;
    }

    private static String TAG = StringDecoder.decode(new byte[] {}, "");
    /**
     * Requests sent to the server that still await a result push, keyed by the order id read from
     * their purchase data.
     */
    private Map<String, PendingPurchaseRequest> pendingOrders = new HashMap<>();
    /**
     * Items whose expiry lies in the future, checked on each expiry event; updateExpiry keeps at
     * most one copy of each item here.
     */
    private final List<PurchaseItem.PurchaseItemData> expiringItems = new LinkedList<>();
    /**
     * Product groups from the last settings read by refreshConfig; onInitFinished reads them to
     * report prices.
     */
    public SettingsResponse.ProductGroups config;
    /**
     * The session for which refreshConfig last ran, so that bindActivity does not run it again for
     * the same connection.
     */
    private SessionClient readySession;

    /**
     * Only the init-complete event is registered here; the other events are registered once an
     * activity is bound.
     */
    public void init() {
        EventBus.getInstance().addListener(this, EventType.INIT_COMPLETE);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case CONNECTION_STATUS:
                handleEvent((ConnectionMonitor.ConnectionEvent) data);
                break;
            case PAYMENT_RESPONSE: {
                Response response = (Response) data;
                String responseType = response.type;
                // Known response types are matched by hash and currently ignored.
                int hashCode = responseType.hashCode();
                if (hashCode != -1460473257) {
                    if (hashCode != 1669335778 || !responseType.equals(StringDecoder.decode(new byte[] {}, ""))) {
                    }
                    break;
                }
                if (responseType.equals(StringDecoder.decode(new byte[] {}, ""))) {
                }
                break;
            }
            case EXPIRE_CHECK:
                removeExpiredItems();
                break;
            case OWNED_PURCHASES:
                syncPurchases();
                break;
            case PUSH_MESSAGE:
                handleCallback((PushMessage) data);
                break;
            default:
                break;
        }
    }

    /**
     * The bridge must be given the activity before any product query runs. If a session is already
     * connected and has not been handled yet, the refresh runs at once, because its ready event
     * may have fired before these listeners existed.
     */
    public void bindActivity(Activity activity) {
        BillingBridge.init(activity, this);
        EventBus.getInstance().addListener(this, EventType.EXPIRE_CHECK);
        EventBus.getInstance().addListener(this, EventType.PAYMENT_RESPONSE);
        EventBus.getInstance().addListener(this, EventType.CONNECTION_STATUS);
        EventBus.getInstance().addListener(this, EventType.OWNED_PURCHASES);
        EventBus.getInstance().addListener(this, EventType.PUSH_MESSAGE);
        SessionClient session = SessionClient.getConnected();
        if (session != null && session != readySession) {
            handleEvent(ConnectionMonitor.ConnectionEvent.SESSION_READY);
        }
    }

    /**
     * Compares each expiry, converted from seconds to milliseconds, with the timer's server time;
     * for example an expireSeconds of 1700 becomes 1,700,000 ms. The long literal makes the
     * product a long, so large second counts are not cut to int range.
     */
    private void removeExpiredItems() {
        boolean hasExpired = false;

        Iterator<PurchaseItem.PurchaseItemData> iterator = expiringItems.iterator();
        while (iterator.hasNext()) {
            PurchaseItem.PurchaseItemData item = iterator.next();
            if (item.expireSeconds * 1000L < BillingTimer.getInstance().getServerTime()) {
                hasExpired = true;
                // Removal through the iterator avoids a ConcurrentModificationException while the
                // list is being walked.
                iterator.remove();
            }
        }

        // The bridge is released only when at least one item expired during this pass.
        if (hasExpired) {
            BillingBridge.release();
        }
    }

    /**
     * Each order id is sent for consumption at most once across runs, using the persisted set as a
     * record.
     */
    public void consumeBillingIapPurchase(String orderId) {
        HashSet<String> consumedOrderIds = loadConsumedSkus();
        if (consumedOrderIds.contains(orderId)) {
            return;
        }

        ConsumePurchaseRequest consumePurchaseRequest = new ConsumePurchaseRequest();
        consumePurchaseRequest.data.orderId = orderId;
        // The id is recorded only when the send succeeds, so a failed send is tried again on the
        // next call with the same id.
        if (SocketClient.getInstance().sendPacket(consumePurchaseRequest)) {
            consumedOrderIds.add(orderId);
            saveConsumedSkus(consumedOrderIds);
        }
    }

    /**
     * A missing file, bad JSON or a result that is not a HashSet (a failed cast lands in the
     * catch) all give an empty, writable set rather than null.
     */
    private HashSet<String> loadConsumedSkus() {
        try {
            String str = AppUtils.readFile(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), true);
            HashSet<String> skus = (HashSet<String>) JsonHelper.getInstance().fromJson(str, new TypeToken<Set<String>>() {
            }.getType());
            if (skus == null) {
                skus = new HashSet<>();
            }
            return skus;
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Returns false instead of throwing when the write or serialization fails; the callers ignore
     * the result.
     */
    private boolean saveConsumedSkus(HashSet<String> skus) {
        try {
            AppUtils.writeFile(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), JsonHelper.getInstance().toJson(skus), true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Items that are still valid are moved to the tail of the expiring list; removing before
     * adding keeps the list free of duplicates. Items already past their expiry are only logged.
     */
    private void updateExpiry(PurchaseItem.PurchaseItemData item) {
        if (item.expireSeconds * 1000L >= ServerTimeSync.getInstance().getServerTime()) {
            expiringItems.remove(item);
            expiringItems.add(item);
            DebugLog.d(TAG, StringDecoder.decode(new byte[] {}, "") + item.id);
        } else {
            DebugLog.d(TAG, StringDecoder.decode(new byte[] {}, "") + item.id);
        }
    }

    /**
     * Decides whether a purchase goes to the server: it is submitted when no items are configured,
     * when the product id matches no item, or when the matching item has expired. A matching item
     * that is still valid is only put back into expiry tracking. Malformed JSON or a missing
     * product field throws, and the exception is caught and printed, so nothing is sent.
     */
    @Override
    public void onPurchased(String json) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        try {
            JSONObject orderInfo = new JSONObject(json);
            String productId = orderInfo.getString(StringDecoder.decode(new byte[] {0x40, 0x10, 0x09, 0x07, 0x13, 0x07, 0x44, 0x2B, 0x02}, ""));

            List<PurchaseItem.PurchaseItemData> purchaseItems = null;
            if (ConfigManager.getInstance().config != null && ConfigManager.getInstance().config.items != null) {
                purchaseItems = ConfigManager.getInstance().config.items;
            }

            if (purchaseItems != null && purchaseItems.size() != 0) {
                PurchaseItem.PurchaseItemData localItem = this.findItemById(productId);
                if (localItem == null) {
                    Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
                    this.submitOrder(orderInfo);
                } else if (localItem.expireSeconds * 1000L < ServerTimeSync.getInstance().getServerTime()) {
                    Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
                    this.submitOrder(orderInfo);
                } else {
                    Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
                    this.updateExpiry(localItem);
                }
            } else {
                Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
                this.submitOrder(orderInfo);
            }
            // Logs whether the configured item list was absent or empty, which is the case that
            // made every purchase be submitted.
            DebugLog.d(TAG, StringDecoder.decode(new byte[] {}, "") + (purchaseItems == null || purchaseItems.size() == 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductInfo(String productId, String config) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        this.storePendingOrder(productId, config);
    }

    @Override
    public void onInitFinished() {
        if (this.config != null) {
            if (this.config.inApp != null) {
                List<ProductPrice> eventList = new LinkedList<>();
                for (SettingsResponse.ProductEntry entry : this.config.inApp) {
                    String price = BillingBridge.getPrice(entry.productId);
                    if (TextUtils.isEmpty(price)) {
                        continue;
                    }

                    ProductPrice event = new ProductPrice();
                    event.id = entry.productId;
                    event.Ie = price;
                    event.If = BillingBridge.getCurrency(entry.productId);
                    event.type = StringDecoder.decode(new byte[] {}, "");
                    eventList.add(event);
                }
                EventTracker.getInstance().onInAppPrices(eventList);
            }

            if (this.config.subs != null) {
                List<ProductPrice> eventList = new LinkedList<>();
                for (SettingsResponse.ProductEntry entry : this.config.subs) {
                    String price = BillingBridge.getPrice(entry.productId);
                    if (TextUtils.isEmpty(price)) {
                        continue;
                    }

                    ProductPrice event = new ProductPrice();
                    event.id = entry.productId;
                    event.Ie = price;
                    event.If = BillingBridge.getCurrency(entry.productId);
                    event.type = StringDecoder.decode(new byte[] {}, "");
                    eventList.add(event);
                }
                EventTracker.getInstance().onSubscriptionPrices(eventList);
            }
        }
    }

    /**
     * Only a ready session does anything; recording it first lets bindActivity tell a session that
     * is already handled from a new one.
     */
    private void handleEvent(ConnectionMonitor.ConnectionEvent event) {
        switch (event) {
            case SESSION_READY:
                readySession = SessionClient.getConnected();
                this.refreshConfig();
                break;
            default:
                break;
        }
    }

    /**
     * A missing settings wrapper leaves the earlier config in place, but then no product query is
     * made. A group that is absent is passed to the query as null rather than as an empty array.
     */
    private void refreshConfig() {
        SettingsResponse.ProductGroups productGroups = null;
        SettingsResponse.SettingsWrapper wrapper = SettingsStore.getInstance().getSettings();
        if (wrapper != null && wrapper.content != null && wrapper.content.productGroups != null) {
            productGroups = wrapper.content.productGroups;
            this.config = productGroups;
        }

        if (productGroups != null) {
            String[] subSkus = null;
            if (productGroups.subs != null) {
                subSkus = new String[productGroups.subs.size()];
                for (int i = 0; i < productGroups.subs.size(); i++) {
                    subSkus[i] = productGroups.subs.get(i).productId;
                }
            }

            String[] inAppSkus = null;
            if (productGroups.inApp != null) {
                inAppSkus = new String[productGroups.inApp.size()];
                for (int i = 0; i < productGroups.inApp.size(); i++) {
                    inAppSkus[i] = productGroups.inApp.get(i).productId;
                }
            }

            BillingBridge.setUserId(IdentityStore.getInstance().getIdentity().userId);
            BillingBridge.queryProducts(inAppSkus, subSkus);
        }
        // Runs whether or not products were queried, and comes before the pending orders are
        // re-sent over the new session.
        BillingBridge.release();
        this.resendPendingOrders();

        ConstantsHolder constantsHolder = new ConstantsHolder();
        List<String> tags = new LinkedList<>();
        tags.add(StringDecoder.decode(new byte[] {}, ""));
        tags.add(StringDecoder.decode(new byte[] {}, ""));
        constantsHolder.tags = tags;

        // The payload of the reply is parsed and reported only when it is non-empty.
        RequestManager.getInstance().post(StringDecoder.decode(new byte[] {}, ""), constantsHolder, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (!TextUtils.isEmpty(response.payload)) {
                    saveResponse(response.payload);
                }
            }
        });
    }

    /**
     * A non-zero code logs the server message and reports nothing. With code zero, each returned
     * item is copied into a state entry (id, purchase time, expiry time), and the list is reported
     * as one JSON string; a null data block or an empty item list reports nothing.
     */
    private void saveResponse(String payload) {
        ResponseEnvelope responseEnvelope = JsonHelper.getInstance().fromJson(payload, ResponseEnvelope.class);
        if (responseEnvelope.code != 0) {
            Log.e(TAG, responseEnvelope.message);
        } else {
            if (responseEnvelope.data == null) {
                return;
            }

            List<ResponseEnvelope.Item> items = responseEnvelope.data.items;
            if (items != null && items.size() > 0) {
                List<ProductState.Entry> entries = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    ProductState.Entry entry = new ProductState.Entry();
                    entry.id = items.get(i).id;
                    entry.purchaseTime = items.get(i).purchaseTime;
                    entry.expiryTime = items.get(i).expiryTime;
                    entries.add(entry);
                }
                EventTracker.getInstance().onPurchase(JsonHelper.getInstance().toJson(entries));
            }
        }
    }

    /**
     * Fields absent from the billing data become empty strings through the optString defaults. A
     * second count event is logged only if the packet was handed off, so the two counters show
     * attempts and sends.
     */
    private void submitOrder(JSONObject billingData) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[] {}, ""), 1, true);

        PurchaseVerifyRequest request = new PurchaseVerifyRequest();
        ((PurchaseVerifyRequest.PurchaseVerifyData)request.data).orderId = billingData.optString(StringDecoder.decode(new byte[] {}, ""), "");
        ((PurchaseVerifyRequest.PurchaseVerifyData)request.data).packageName = billingData.optString(StringDecoder.decode(new byte[] {}, ""), "");
        ((PurchaseVerifyRequest.PurchaseVerifyData)request.data).productId = billingData.optString(StringDecoder.decode(new byte[] {}, ""), "");
        ((PurchaseVerifyRequest.PurchaseVerifyData)request.data).signature = billingData.optString(StringDecoder.decode(new byte[] {}, ""), "");
        if (SocketClient.getInstance().sendPacket(request)) {
            AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[] {}, ""), 1, true);
        }
    }

    /**
     * Caches the request under the order id parsed from its purchase data before sending, so it
     * can be re-sent after a reconnect even if this send fails. Purchase data that is not valid
     * JSON, or that has no order id, is still sent but is not cached; a repeated order id replaces
     * the earlier entry.
     */
    private void storePendingOrder(String data, String config) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
        AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[] {}, ""), 1, true);

        PendingPurchaseRequest request = new PendingPurchaseRequest();
        request.data.purchaseData = data;
        request.data.signature = config;
        request.data.packageName = ContextHolder.getAppContext().getPackageName();
        try {
            JSONObject payload = new JSONObject(request.data.purchaseData);
            String orderId = payload.optString(StringDecoder.decode(new byte[] {}, ""), "");
            if (!TextUtils.isEmpty(orderId)) {
                this.pendingOrders.put(orderId, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (SocketClient.getInstance().sendPacket(request)) {
            AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[] {}, ""), 1, true);
        }
    }

    /**
     * Linear scan that returns the first configured item whose id equals productId, or null.
     * TextUtils.equals treats two nulls as equal, so a null productId matches an item whose id is
     * null.
     */
    PurchaseItem.PurchaseItemData findItemById(String productId) {
        List<PurchaseItem.PurchaseItemData> items = null;
        if (ConfigManager.getInstance().config != null && ConfigManager.getInstance().config.items != null) {
            items = ConfigManager.getInstance().config.items;
        }

        if (items == null || items.size() == 0) {
            return null;
        }

        for (PurchaseItem.PurchaseItemData item : items) {
            if (TextUtils.equals(item.id, productId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Splits the configured items into active ones (owned according to the bridge, with expiry in
     * ms) and pending ones (not owned and not yet consumed), and refreshes the expiry list for the
     * active ones. Nothing happens when the config has no item list.
     */
    private void syncPurchases() {
        List<PurchaseItem.PurchaseItemData> items = null;
        if (ConfigManager.getInstance().config != null && ConfigManager.getInstance().config.items != null) {
            items = ConfigManager.getInstance().config.items;
        }

        if (items != null) {
            List<ActiveItem> activeEntries = new LinkedList<>();
            List<PendingOrder> pendingEntries = new LinkedList<>();
            HashSet<String> consumedSkus = loadConsumedSkus();
            Set<String> newSkus = new HashSet<>();
            for (PurchaseItem.PurchaseItemData item : items) {
                if (BillingBridge.isPurchased(item.id)) {
                    ActiveItem entry = new ActiveItem();
                    entry.id = item.id;
                    entry.expireTime = item.expireSeconds * 1000L;
                    activeEntries.add(entry);
                    this.updateExpiry(item);
                } else {
                    // Order ids of items that are not owned are collected so that the consumed set
                    // can be pruned to them below.
                    newSkus.add(item.orderId);
                    if (consumedSkus.contains(item.orderId)) {
                        continue;
                    }

                    PendingOrder entry = new PendingOrder();
                    entry.id = item.id;
                    entry.orderId = item.orderId;
                    pendingEntries.add(entry);
                }
            }

            // Keeps only consumed ids that still belong to an unowned item. Example: consumed {A,
            // B}, unowned order ids {B, C} gives consumed {B}, and C is reported as pending. Order
            // ids of owned items are never collected, so they are always pruned.
            Iterator<String> skuIterator = consumedSkus.iterator();
            while (skuIterator.hasNext()) {
                String sku = skuIterator.next();
                if (!newSkus.contains(sku)) {
                    skuIterator.remove();
                }
            }
            saveConsumedSkus(consumedSkus);

            Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
            EventTracker.getInstance().onPendingOrders(pendingEntries);
            EventTracker.getInstance().onActiveItems(activeEntries);
        }
    }

    /**
     * Maps the message type to a handler index, -1 for unknown types, and then dispatches on that
     * index; an unknown type does nothing. The string comparison after each hash match stops
     * another type with the same hash from reaching a handler.
     */
    private void handleCallback(PushMessage payload) {
        String type = payload.type;
        // Message types are matched by hash before the string comparison.
        int hashCode = type.hashCode();
        int handlerIndex;
        if (hashCode != -181021032) {
            if (hashCode != 1055950126) {
                if (hashCode == 2058727989 && type.equals(StringDecoder.decode(new byte[] {}, ""))) {
                    handlerIndex = 2;
                } else {
                    handlerIndex = -1;
                }
            } else if (type.equals(StringDecoder.decode(new byte[] {}, ""))) {
                handlerIndex = 1;
            } else {
                handlerIndex = -1;
            }
        } else if (type.equals(StringDecoder.decode(new byte[] {}, ""))) {
            handlerIndex = 0;
        } else {
            handlerIndex = -1;
        }
        switch (handlerIndex) {
            case 0:
                this.handleSilent(payload);
                break;
            case 1:
                this.handleStatus(payload);
                break;
            case 2:
                this.handleOrderResult(payload);
                break;
            default:
                break;
        }
    }

    private void handleSilent(PushMessage payload) {
        try {
            JSONObject configObj = new JSONObject(payload.payload);
            if (configObj.has(StringDecoder.decode(new byte[] {}, ""))) {
                return;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the payload as JSON. If the data object has an error field, that value is logged and a
     * value of 0 counts as success; otherwise a message field, if present, is logged. Parse errors
     * and missing fields are swallowed.
     */
    private void handleStatus(PushMessage payload) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));

        try {
            JSONObject configObj = new JSONObject(payload.payload);
            if (configObj.has(StringDecoder.decode(new byte[] {}, ""))) {
                JSONObject data = configObj.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
                if (data.has(StringDecoder.decode(new byte[] {}, ""))) {
                    int error = data.getInt(StringDecoder.decode(new byte[] {}, ""));
                    Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + error);
                    if (error == 0) {
                        AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[] {}, ""), 1, true);
                    }
                }
            } else if (configObj.has(StringDecoder.decode(new byte[] {}, ""))) {
                String msg = configObj.getString(StringDecoder.decode(new byte[] {}, ""));
                Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A result of 200 logs a success count and drops the matching pending order; -1 drops it
     * without counting. Any other value only logs, so the order stays pending and is sent again on
     * the next ready session. A missing or empty order id leaves the map unchanged.
     */
    private void handleOrderResult(PushMessage payload) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));

        try {
            JSONObject configObj = new JSONObject(payload.payload);
            if (configObj.has(StringDecoder.decode(new byte[] {}, ""))) {
                JSONObject data = configObj.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
                if (data.has(StringDecoder.decode(new byte[] {}, ""))) {
                    int error = data.getInt(StringDecoder.decode(new byte[] {}, ""));
                    if (error == 200) {
                        AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[] {}, ""), 1, true);
                        String orderId = data.optString(StringDecoder.decode(new byte[] {}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + error);
                            pendingOrders.remove(orderId);
                        }
                    } else if (error == -1) {
                        String orderId = data.optString(StringDecoder.decode(new byte[] {}, ""), "");
                        if (!TextUtils.isEmpty(orderId)) {
                            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + error);
                            pendingOrders.remove(orderId);
                        }
                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + error);
                    }
                }
            } else if (configObj.has(StringDecoder.decode(new byte[] {}, ""))) {
                String msg = configObj.getString(StringDecoder.decode(new byte[] {}, ""));
                Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Iterates over a copy because storePendingOrder puts entries back into pendingOrders, and
     * changing a map while iterating over it would throw. Each entry is removed first and is then
     * re-added by storePendingOrder under the order id parsed from its purchase data.
     */
    private void resendPendingOrders() {
        if (this.pendingOrders == null || this.pendingOrders.isEmpty()) {
            return;
        }

        HashMap<String, PendingPurchaseRequest> temp = new HashMap<>(this.pendingOrders);
        Iterator<Map.Entry<String,PendingPurchaseRequest>> iterator = temp.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PendingPurchaseRequest> entry = iterator.next();
            this.pendingOrders.remove(entry.getKey());
            PendingPurchaseRequest pendingRequest = entry.getValue();
            Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
            this.storePendingOrder(pendingRequest.data.purchaseData, pendingRequest.data.signature);
            iterator.remove();
        }
    }

    /**
     * Merges the cached orders into the in-memory map, and a cached entry replaces one with the
     * same key. A missing, empty or unreadable file leaves the map as it is.
     */
    private void loadPendingOrders() {
        try {
            String json = AppUtils.readFile(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), true);
            if (!TextUtils.isEmpty(json)) {
                HashMap<String,PendingPurchaseRequest> cachedOrders = (HashMap<String,PendingPurchaseRequest>) JsonHelper.getInstance().fromJson(json, new TypeToken<HashMap<String,PendingPurchaseRequest>>(){}.getType());
                if (cachedOrders != null && !cachedOrders.isEmpty()) {
                    this.pendingOrders.putAll(cachedOrders);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The in-memory map is cleared only after the write returns normally, so a failed write keeps
     * the orders in memory. The file is written even when the map is empty.
     */
    private void savePendingOrders() {
        try {
            if (this.pendingOrders != null) {
                String json = JsonHelper.getInstance().toJson(this.pendingOrders);
                if (!TextUtils.isEmpty(json)) {
                    AppUtils.writeFile(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), json, true);
                    this.pendingOrders.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads back the orders that onPause moved to the file.
     */
    public void onResume(Activity activity) {
        this.loadPendingOrders();
    }

    /**
     * Moves the pending orders to the file and clears them from memory until the next resume.
     */
    public void onPause(Activity activity) {
        this.savePendingOrders();
    }

    public boolean isBillingInitSuccess(){
        return BillingBridge.isBillingInitSuccess();
    }

    @Override
    public void onError(int code) {

    }
}
