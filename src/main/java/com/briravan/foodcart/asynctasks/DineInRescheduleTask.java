/*
 * Sends a new schedule for an existing dine-in booking, named by dineInId together with the
 * changed Reservation, and returns the server's boolean outcome. A loading dialog opens in
 * onPreExecute and closes in onPostExecute, which expects it to exist.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.DineInConnections;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class DineInRescheduleTask extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "DINEIN_RESCH_ASYNC";
	ProgressDialog progressDialog;
	String dineInId;
	Reservation dineIn;
	Activity activity;

	public DineInRescheduleTask(Activity activity, String dineInId, Reservation dineIn) {
		super();
		this.activity = activity;
		this.dineInId = dineInId;
		this.dineIn = dineIn;
	}

	@Override
	protected void onPreExecute() {
		long startTime = LoggingWithTime.startTime();
		progressDialog = ProgressDialog.show(activity, "Rescheduled Successfully", "Loading...");
		super.onPreExecute();
		LoggingWithTime.getRunDurnation(TAG, "onPreExecute", startTime);

	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Timing wraps only the network call, so the logged doInBackground duration is the time of
		// the reschedule request.
		long startTime = LoggingWithTime.startTime();
		boolean result = DineInConnections.getDineInReschedule(activity, dineInId, dineIn);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		return result;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		long startTime = LoggingWithTime.startTime();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPostExecute(aBoolean);
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}

}
