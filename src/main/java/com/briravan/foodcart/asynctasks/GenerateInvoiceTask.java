/*
 * Asks the server to generate the invoice for an order and user and returns the Boolean result. A
 * "Generating...." dialog is shown from onPreExecute until onPostExecute dismisses it.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.StewardConnections;

public class GenerateInvoiceTask extends AsyncTask<String, Void, Boolean> {

	ProgressDialog progressDialog;
	String orderId, userID;
	Activity activity;

	public GenerateInvoiceTask(Activity activity, String orderId, String userID) {
		this.activity = activity;
		this.userID = userID;
		this.orderId = orderId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "", "Generating....");
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		// A new StewardConnections instance is made on each run because generateInvoiceConnections
		// is an instance method.
		return new StewardConnections().generateInvoiceConnections(activity, orderId, userID);
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

}
