/*
 * Runs the address save off the UI thread. onPreExecute shows a waiting dialog, doInBackground
 * hands the account id and the address JSON to UserConnections and logs how long the call took,
 * and onPostExecute takes the dialog down again. AsyncTask runs these three steps in that order,
 * so the dialog field is set before it is read.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Saves a new delivery address of the user; the result is the address id the server gave it, or
 * null when it was not saved.
 */
public class AddUserShippingAddress extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ADD_ADDRESS_ASYNC";
    Activity activity;
    String userAccountId;
    String addressLogJson;
    ProgressDialog dialog_waiting;

    public AddUserShippingAddress(Activity activity, String userAccountId, String addressLogJson) {
        this.activity = activity;
        this.userAccountId = userAccountId;
        this.addressLogJson = addressLogJson;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog_waiting = ProgressDialog.show(activity, "", "Saving your address...");
    }

    @Override
    protected String doInBackground(Void... params) {
        long startTime = LoggingWithTime.startTime();
        String addressId = UserConnections.addShippingAddress(activity, userAccountId, addressLogJson);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return addressId;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The guard skips dismissal when the dialog was never shown or is already gone, so a
        // finished task does not touch it twice.
        if (dialog_waiting != null && dialog_waiting.isShowing()) {
            dialog_waiting.dismiss();
        }
    }
}
