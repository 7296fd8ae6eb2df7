/*
 * Sends the order's placement to the server while the user waits on a dialog that cannot be
 * dismissed. The dialog is shown on the UI thread in onPreExecute. OrderConnections.placeOrder
 * then runs on the worker thread with all six constructor values, and its duration is logged.
 * onPostExecute closes the dialog when the call returns.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.R;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Places the order with its payment mode and the gateway's answer behind a blocking dialog. The
 * result is never null: true when the server placed the order.
 */
public class PaymentTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "PAYMENT_TASK";
    private ProgressDialog progressDialog;
    private Activity activity;
    private String orderId;
    private String userId;
    private String gatewayResponse;
    private PaymentModes paymentMode;
    private String addressId;

    public PaymentTask(Activity activity, String orderId, String userId, String gatewayResponse,
                       PaymentModes paymentMode, String addressId) {
        this.activity = activity;
        this.orderId = orderId;
        this.userId = userId;
        this.gatewayResponse = gatewayResponse;
        this.paymentMode = paymentMode;
        this.addressId = addressId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.waiting_for_payment_confirmation));
        // The dialog is not cancelable, so the back key cannot close it and let the user act while
        // the order is still being placed.
        progressDialog.setCancelable(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long startTime = LoggingWithTime.startTime();
        // A COP order goes to the place-order endpoint; any other mode goes to the payment-confirm
        // endpoint with the gateway's answer as the POST body.
        boolean placed = OrderConnections.placeOrder(activity, orderId, userId, gatewayResponse, paymentMode, addressId);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return placed;
    }

    @Override
    protected void onPostExecute(Boolean placed) {
        super.onPostExecute(placed);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
