/*
 * Cancels the dine-in booking with the given id in the background and returns the boolean outcome
 * from the server. A loading dialog is shown from onPreExecute until onPostExecute.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.DineInConnections;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class DineInCancelTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "DINEIN_CANCEL_ASYNC";
	ProgressDialog progressDialog;
	String dineInId;
	Activity activity;

	public DineInCancelTask(Activity activity, String dineInId) {
		super();
		this.activity = activity;
		this.dineInId = dineInId;
	}

	@Override
	protected void onPreExecute() {
		long startTime = LoggingWithTime.startTime();
		// The id goes to standard output, not the Android log, so on Android it shows in logcat
		// under the System.out tag.
		System.out.println("ID : " + dineInId);
		progressDialog = ProgressDialog.show(activity, "Cancelled", "Loading...");
		super.onPreExecute();
		LoggingWithTime.getRunDurnation(TAG, "onPreExecute", startTime);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		long startTime = LoggingWithTime.startTime();
		boolean result = DineInConnections.getDineInCancel(activity, dineInId);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		return result;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		long startTime = LoggingWithTime.startTime();
		// The dialog created in onPreExecute is dismissed before the result is passed on, so the
		// field must already be set or this line throws.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPostExecute(aBoolean);
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}

}
