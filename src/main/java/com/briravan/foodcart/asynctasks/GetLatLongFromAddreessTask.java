/*
 * The address is percent-encoded, appended to the configured base URL with a sensor=false flag,
 * and sent as an HTTP POST through the Apache client. The response body is read byte by byte and
 * then parsed as JSON. A "Please wait..." dialog runs from onPreExecute until onPostExecute. The
 * constructor is protected, so only subclasses or classes in this package can create the task.
 */
package com.briravan.foodcart.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.briravan.foodcart.R;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes a free-text address via the geocoding endpoint (the setting geocoder_url) and returns
 * the raw JSON text.
 */
public class GetLatLongFromAddreessTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "ADDRESS_ASYNC_MAP";
	private String address;
	private ProgressDialog dialog;
	private Context context;

	protected GetLatLongFromAddreessTask(Context context, String address) {
		this.context = context;
		this.address = address;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		long startTime = LoggingWithTime.startTime();
		dialog = ProgressDialog.show(context, "", "Please wait...");
		LoggingWithTime.getRunDurnation(TAG, "onPreExecute", startTime);
	}

	@Override
	protected String doInBackground(Void... params) {
		long startTime = LoggingWithTime.startTime();
		Log.i("HD", "Adding address with content " + address);
		StringBuilder result = new StringBuilder();
		try {
			Log.i(TAG, "in new method");

			// Percent-encoded whole, spaces as %20, so characters such as '&' or '#' in the
			// address stay part of it.
			address = URLEncoder.encode(address, "UTF-8").replace("+", "%20");

			// For example, "12 Main St & 5th" is appended as
			// address=12%20Main%20St%20%26%205th&sensor=false after the base URL. The address
			// field now holds this encoded form.
			String url = context.getString(R.string.geocoder_url) + "address=" + address + "&sensor=false";
			Log.i(TAG, "The complete url is : " + url);
			HttpPost httppost = new HttpPost(url);
			HttpClient client = new DefaultHttpClient();
			result = new StringBuilder();
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			int b;
			while ((b = in.read()) != -1)
				result.append((char) b);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Starting from an empty object means any failure ends in "{}". A network error is
		// swallowed and leaves result empty, new JSONObject("") then throws, and the empty object
		// is what gets returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(result.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "json obect is" + jsonObject.toString());

		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		// Returning the parsed object's toString() instead of the raw body means callers always
		// get text that parsed as JSON, or "{}".
		return jsonObject.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		long startTime = LoggingWithTime.startTime();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}
}
