/*
 * Asks the server whether a mobile number is registered. Along with the number it sends the OTP
 * type, the resend and send-OTP flags, the login type, the country code and the device UUID from
 * UserStorage. A blocking "Please wait..." dialog is shown in onPreExecute and dismissed in
 * onPostExecute, which relies on onPreExecute having set it.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class AvailabilityTaskV2 extends AsyncTask<String, String, Boolean> {

	private static final String TAG = "AVAILABILITY_TASK";
	private Activity activity;
	private String mobileNO;
	private boolean resend;
	private String otpType;
	private String countryCode;
	private boolean sendOtp;
	private ConfigUtil.LoginType loginType;
	private ProgressDialog progressDialog;

	public AvailabilityTaskV2(Activity activity, String mobileNO, String otpType, boolean resend, ConfigUtil.LoginType loginType,
			boolean sendotp, String countryCode) {
		super();
		this.activity = activity;
		this.mobileNO = mobileNO;
		this.otpType = otpType;
		this.resend = resend;
		this.loginType = loginType;
        this.sendOtp = sendotp;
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
		long startTime = LoggingWithTime.startTime();
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		// The UUID is read from storage here on the background thread, when the request is built,
		// not when the task is constructed.
		return UserConnections.checkUserRegistered(activity, UserStorage.getUUID(activity), mobileNO, otpType, resend, loginType, sendOtp, countryCode);
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (progressDialog.isShowing())
			progressDialog.dismiss();

	}

}
