/*
 * Posts one dine-in reservation to the server under a "Booking" loading dialog, which onPreExecute
 * opens and onPostExecute closes.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.DineInConnections;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class DineInBookingTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "DINEIN_BOOK_ASYNC";
	Activity activity;
	ProgressDialog progressDialog;
	Reservation dineIn;

	public DineInBookingTask(Activity activity, Reservation dineIn) {
		super();
		this.activity = activity;
		this.dineIn = dineIn;
	}

	@Override
	protected void onPreExecute() {
		long startTime = LoggingWithTime.startTime();
		progressDialog = ProgressDialog.show(activity, "Booking", "loading...");
		super.onPreExecute();
		LoggingWithTime.getRunDurnation(TAG, "onPreExecute", startTime);
	}

	@Override
	protected String doInBackground(String... params) {
		// Each hook times itself with LoggingWithTime and logs under TAG with the hook's name.
		long startTime = LoggingWithTime.startTime();
		DineInConnections.postDineInBooking(activity, dineIn);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		// The task always yields null; whatever postDineInBooking produces is not passed on, so
		// onPostExecute gets no success or failure signal from this value.
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		long startTime = LoggingWithTime.startTime();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPostExecute(s);
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}

}
