/*
 * Keeps the selected store, plus a default order type and location id for each store id, in the
 * private DEFAULT_PREFS file. It also holds an instance-level copy of each value so repeated reads
 * skip the preferences lookup. The store is saved as Jackson JSON and parsed back through
 * JsonStringToJava. The order type is saved by enum name under DEFAULT_ORDER_TYPE plus the store
 * id, and the location under DEFAULT_LOCATION plus the store id. getOrderType reloads both values
 * whenever the requested store differs from the cached one, and getDefaultLocationId relies on
 * that reload to refresh selectedLocationId.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class CatalogueStorage {

    private static final String DEFAULT_PREFS = "DEFAULT_PREFS";
    private static final String DEFAULT_STORE = "DEFAULT_STORE";
    private static final String DEFAULT_ORDER_TYPE = "DEFAULT_ORDER_TYPE";
    private static final String DEFAULT_LOCATION = "DEFAULT_LOCATION";
    private static final String TAG = "DEFAULT_PREFS_TAG";

    Context context;
    Store store;
    /**
     * orderType, selectedLocationId and orderTypeStoreId form one cache entry: the first two
     * belong to the store id held in orderTypeStoreId. These caches live per instance, so separate
     * instances keep separate copies.
     */
    OrderType orderType;
    long selectedLocationId;
    SharedPreferences preferences;
    private String orderTypeStoreId;

    /**
     * Opens the preferences file once, and every later read and write on this instance goes
     * through it.
     */
    public CatalogueStorage(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(DEFAULT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The store is cached in memory before it is persisted. Passing null clears the whole file,
     * which also drops every saved order type and location, not just the store.
     */
    public void putStore(Store store) {
        long startTime = LoggingWithTime.startTime();
        this.store = store;
        SharedPreferences.Editor editor = preferences.edit();
        try {
            if (store != null) {
                    editor.putString(DEFAULT_STORE, new ObjectMapper().writeValueAsString(store));
            } else {
                editor.clear();
            }
        } catch (IOException e) {
            // A serialisation failure is only printed. The editor is still applied with no
            // changes, so the previously saved JSON stays while the in-memory store is already the
            // new one.
            e.printStackTrace();
        }
        editor.apply();
        LoggingWithTime.getRunDurnation(TAG, "putStore", startTime);
    }

    /**
     * Loads lazily: the saved JSON is parsed only when no store is cached. Returns null if nothing
     * was saved or parsing fails.
     */
    public Store getStore () {
        long startTime = LoggingWithTime.startTime();
        if (this.store == null) {
            String str_store = preferences.getString(DEFAULT_STORE, null);
            if (str_store != null) {
                try {
                    this.store = new JsonStringToJava().convert_store(str_store);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "getStore", startTime);
        return this.store;
    }

    /**
     * Reloads from preferences when nothing is cached, or when a non-null id differs from the
     * cached id. Example: with a cache for store A, a call with B reads DEFAULT_ORDER_TYPEB and
     * DEFAULT_LOCATIONB. A call with a null id and a filled cache returns the cached value
     * unchanged.
     */
    public OrderType getOrderType(String requestedStoreId) {
        long startTime = LoggingWithTime.startTime();
        if(orderType == null || orderTypeStoreId == null  || (requestedStoreId != null && !requestedStoreId.equals(orderTypeStoreId))) {
            // The id is recorded even when nothing is found, but orderType then stays null, so the
            // next call reloads again.
            orderTypeStoreId = requestedStoreId;
            String str_order_type = preferences.getString(DEFAULT_ORDER_TYPE + requestedStoreId, null);
            selectedLocationId = preferences.getLong(DEFAULT_LOCATION + requestedStoreId, -1);
            // No saved order type means no usable location, so the location is reset to -1 even if
            // a long was stored. This early return also skips the timing log.
            if(str_order_type == null) {
                orderType = null;
                selectedLocationId = -1;
                return null;
            } else {
                // valueOf throws IllegalArgumentException if the saved name matches no OrderType
                // constant, and that exception is not caught here.
                orderType = OrderType.valueOf(str_order_type);
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "getOrderType", startTime);
        return orderType;
    }

    /**
     * Calls getOrderType only for its side effect of refreshing selectedLocationId for the given
     * store. A result of -1 means no order type is saved for that store.
     */
    public long getDefaultLocationId(String requestedStoreId){
        long startTime = LoggingWithTime.startTime();
        getOrderType(requestedStoreId);
        LoggingWithTime.getRunDurnation(TAG, "getDefaultLocationId", startTime);
        return selectedLocationId;
    }

    /**
     * Updates the cache and preferences together for one store, and a null orderType clears both
     * that store's entries and the cache. A null store id changes nothing, though an empty edit is
     * still applied.
     */
    public void putOrderType(String requestedStoreId, OrderType orderType ,long defaultLocation ) {
        long startTime = LoggingWithTime.startTime();
        SharedPreferences.Editor editor = preferences.edit();
        if(requestedStoreId != null) {
            if (orderType != null) {
                this.orderTypeStoreId = requestedStoreId;
                this.orderType = orderType;
                this.selectedLocationId = defaultLocation;
                editor.putString(DEFAULT_ORDER_TYPE + requestedStoreId, orderType.name());
                editor.putLong(DEFAULT_LOCATION + requestedStoreId,  defaultLocation);
            } else {
                this.orderTypeStoreId = null;
                this.orderType = null;
                this.selectedLocationId = -1;
                // putString with null removes the key, so a later getOrderType for this store
                // finds no value and returns null.
                editor.putString(DEFAULT_ORDER_TYPE + requestedStoreId,  null);
                editor.putLong(DEFAULT_LOCATION + requestedStoreId,  -1L);
            }
        }
        editor.apply();
        LoggingWithTime.getRunDurnation(TAG, "putOrderType", startTime);
    }
}
