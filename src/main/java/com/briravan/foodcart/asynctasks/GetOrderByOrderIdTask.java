/*
 * Fetches one order by its ID on a background thread through OrderConnections, optionally covering
 * the call with a loading dialog that is dismissed once the request returns; the fetched Order is
 * handed to onPostExecute and not used further here.
 */
package com.briravan.foodcart.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.dto.Order;

public class GetOrderByOrderIdTask extends AsyncTask<Void,Void,Order> {
    private String orderID;
    Context context;
    private boolean showProgress;
    ProgressDialog progressDialog;
    /**
     * Protected, so only subclasses or classes in this package can create the task.
     */
    protected GetOrderByOrderIdTask(Context context,String orderID,boolean showProgress )
    {
        this.context=context;
        this.orderID=orderID;
        this.showProgress=showProgress;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built even when showProgress is false, so onPostExecute can call isShowing
        // without a null check; with showProgress false it is never shown and dismissal is
        // skipped.
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("Loading...");
        if(showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected Order doInBackground(Void... params) {

        return OrderConnections.getOrder(context, orderID);
    }
    @Override
    protected void onPostExecute(Order order) {
        super.onPostExecute(order);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
}
