/*
 * Checks in the background whether a mobile number with its country code is registered, without an
 * OTP step. A modal "Please wait..." dialog covers the activity while the check runs. The dialog
 * is created in onPreExecute on the UI thread and dismissed in onPostExecute, so both hooks must
 * run in that order. The Boolean result is handed to onPostExecute and to anything that reads the
 * task's result.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class AvailabilityTaskV1 extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "AVAILABILITY_TASK";
	Activity activity;
	String mobileNO;
    boolean guest;
	String countryCode;
	ProgressDialog progressDialog;
	
	public AvailabilityTaskV1(Activity activity, String mobileNO, boolean guest, String countryCode) {
		super();
		this.activity = activity;
		this.mobileNO = mobileNO;
        this.guest = guest;
		this.countryCode = countryCode;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "", "Please wait...");
		progressDialog.show();
	}



	@Override
	protected Boolean doInBackground(String... params) {
		// Timing starts before the network call, so the logged duration covers the whole
		// registration check.
		long startTime = LoggingWithTime.startTime();
		Boolean registered = UserConnections.checkUserRegisteredWithoutOTP(activity, mobileNO, countryCode);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		return registered;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (progressDialog.isShowing())
			progressDialog.dismiss();

	}

}
