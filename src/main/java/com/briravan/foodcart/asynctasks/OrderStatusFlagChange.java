/*
 * Sends an order status flag change, with its status line, order type and process and delivery
 * times, to the server in the background and returns the boolean that
 * OrderConnections.changeOrderFlag reports. A blocking wait dialog appears only for three
 * store-side flags and is dismissed when the call returns. The result is not acted on here, so
 * callers that need it must override onPostExecute or read it from the task.
 */
package com.briravan.foodcart.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.OrderStatusFlags;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class OrderStatusFlagChange extends AsyncTask<Void,Void,Boolean> {
    private static final String TAG = "ORDER_STATUS_FLAG";
    String user_id, order_id;
    OrderStatusFlags orderStatusFlag;
    String orderStatusLine;
    OrderType orderType;
    long processTime;
    long deliveryTime;
    Context context;
    ProgressDialog waiting_dialog;

    public OrderStatusFlagChange(Context context, String user_id, String order_id, OrderStatusFlags orderStatusFlag,
                                 String orderStatusLine, OrderType orderType, long processTime, long deliveryTime){
        this.context = context;
        this.user_id = user_id;
        this.order_id = order_id;
        this.orderStatusFlag = orderStatusFlag;
        this.orderStatusLine = orderStatusLine;
        this.orderType = orderType;
        this.processTime = processTime;
        this.deliveryTime = deliveryTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only these three flags get a dialog; for example, STORE_ACCEPTED shows it, while any
        // other flag leaves waiting_dialog null.
        if(orderStatusFlag == OrderStatusFlags.STORE_AUTO_ACCEPTED ||
                orderStatusFlag == OrderStatusFlags.STORE_ACCEPTED ||
                orderStatusFlag == OrderStatusFlags.STORE_RESUGGESTED) {
            waiting_dialog = ProgressDialog.show(context, "", "Please wait...");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long startTime = LoggingWithTime.startTime();
        // The connection call takes order_id before user_id, which is the reverse of the
        // constructor's parameter order.
        boolean result = OrderConnections.changeOrderFlag(context, order_id, user_id,
                orderStatusFlag, orderStatusLine, orderType, processTime, deliveryTime);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        super.onPostExecute(changed);
        // The null check covers flags that never created the dialog in onPreExecute.
        if(waiting_dialog != null && waiting_dialog.isShowing()){
            waiting_dialog.dismiss();
        }
    }
}
