/*
 * Posts a steward's edited product list for one order and table to the server in the background,
 * behind a modal loading dialog, and returns the response as the string map that
 * StewardConnections gives back.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.StewardConnections;
import com.briravan.foodcart.dto.OrderProduct;

import java.util.List;
import java.util.Map;

public class StewardUpdateOrderTask extends AsyncTask<Void, String, Map<String, String>>{
    Activity activity;
    ProgressDialog progressDialog;
    String tableId;
    String storeId;
    String userId;
    String orderId;
    List<OrderProduct> orderProducts;

    public StewardUpdateOrderTask(Activity activity, String tableId, String storeId, String userId, String orderId, List<OrderProduct> orderProducts )
    {
        this.activity=activity;
        this.tableId=tableId;
        this.storeId=storeId;
        this.userId=userId;
        this.orderId=orderId;
        this.orderProducts=orderProducts;
    }
    @Override
    protected void onPreExecute() {
        // Created before the request so onPostExecute can dismiss it without a null check; the
        // response map is not read here, so callers that need it override onPostExecute or read
        // the task's result.
        progressDialog = ProgressDialog.show(activity,"Loading....","" );
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Map<String, String> doInBackground(Void... params) {
        // Arguments come from the constructor's fields, but the connection takes orderId before
        // tableId, unlike the constructor's order.
        return StewardConnections.postUpdateStewardOrder(activity,userId, storeId, orderId,tableId,orderProducts);
    }

    @Override
    protected void onPostExecute(Map<String, String> stringMap) {
        super.onPostExecute(stringMap);
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
}
