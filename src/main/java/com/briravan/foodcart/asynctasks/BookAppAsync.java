/*
 * Fetches the dine-in appointment slots of one store for one day, under a "Slots" loading dialog.
 * The date is turned into a year-month-day string on the worker thread and sent with the store id.
 * The ordered slot map comes back to onPostExecute, or null when nothing was found.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.DineInConnections;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class BookAppAsync extends AsyncTask<String, Void, Map<String, Integer>> {


	private static final String TAG = "BOOKAPP_ASYNC";
	Activity activity;
	ProgressDialog progressDialog;
	String storeId;
	Date date;

	public BookAppAsync(Activity activity, String storeId, Date date) {
		this.activity = activity;
		this.storeId = storeId;
		this.date = date;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "Slots", "Loading...");
	}

	@Override
	protected Map<String, Integer> doInBackground(String... params) {
		long startTime = LoggingWithTime.startTime();
		// A local SimpleDateFormat is used because that class is not thread-safe; the pattern
		// yyyy-MM-dd gives a four-digit year with zero-padded month and day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = dateFormat.format(date);
		try {
			LinkedHashMap<String, Integer> slots = DineInConnections.getDineInAppointmentSlot(activity, storeId,
					strDate);
			// A null or empty map falls through to return null, as does an encoding failure, so
			// callers see "no slots" as null and never as an empty map.
			if (slots != null && slots.size() > 0) {
				LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
				return slots;

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		return null;
	}

	@Override
	protected void onPostExecute(Map<String, Integer> timeSlotsMap) {
		long startTime = LoggingWithTime.startTime();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPostExecute(timeSlotsMap);
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}

}
