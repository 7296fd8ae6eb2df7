/*
 * Fetches a steward's in-progress dine-in orders for one store in the background and returns them
 * as a map from each table to its order.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.connections.StewardConnections;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.storage.StewardStorage;

import java.util.HashMap;

public class StewardProgressOrdersListTask extends AsyncTask<String, Void, HashMap<TableDineIn , OrderDineIn>> {
    private static final String TAG = "STEWARD_ORDERS_TASK";
    private StewardActivity activity;
    private String userId;
    private String storeid;

    protected StewardProgressOrdersListTask(Activity activity, String userId, String storeId){
        // The cast requires a StewardActivity; any other Activity makes the constructor throw
        // ClassCastException.
        this.activity = (StewardActivity) activity;
        this.userId = userId;
        this.storeid = storeId;
    }

    @Override
    protected HashMap<TableDineIn , OrderDineIn> doInBackground(String... params) {
        return StewardConnections.getStewardProcessesOrdersList(activity, userId, storeid);
    }

    /**
     * Acts only on a non-null, non-empty map: it clears the stored steward orders and then asks
     * the activity to refresh its order product lists. A null or empty map leaves both untouched.
     */
    private void updateOrderDineInsFromLocalCopy(HashMap<TableDineIn , OrderDineIn> orderDineInList){
        if(orderDineInList != null && !orderDineInList.isEmpty()) {
            StewardStorage.clearStewardOrders(activity);
            activity.updateOrderProductLists();
        }
    }
}
