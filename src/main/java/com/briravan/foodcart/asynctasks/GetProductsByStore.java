/*
 * Loads the set of products for one store on a background thread and returns it as the task
 * result, timing the request with LoggingWithTime under this class's tag; there are no UI hooks,
 * so callers read the set by overriding onPostExecute or through the task's get method.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.ProductConnections;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.Set;

public class GetProductsByStore extends AsyncTask<Void,Void,Set<StoreProduct>> {
    private static final String TAG = "PRODUCT_STORE_ASYNC";
    Activity activity;
    String store_id;

    public GetProductsByStore(Activity activity, String store_id){
        this.activity = activity;
        this.store_id = store_id;
    }
    @Override
    protected Set<StoreProduct> doInBackground(Void... params) {
        long startTime = LoggingWithTime.startTime();
        Set<StoreProduct> products = ProductConnections.getProductsByStore(activity, store_id);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return products;
    }
}
