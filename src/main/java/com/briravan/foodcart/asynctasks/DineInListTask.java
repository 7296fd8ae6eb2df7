/*
 * Loads a user's dine-in reservations in the background and shows an optional progress bar while
 * the task runs. The bar is made visible in onPreExecute and hidden with GONE in onPostExecute;
 * both steps are skipped when no bar was given.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.briravan.foodcart.connections.DineInConnections;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class DineInListTask extends AsyncTask<String, Void, List<Reservation>> {

	private static final String TAG = "DINEIN_LIST_ASYNC";
	ProgressBar progressBar;
	String userId;
	Activity activity;

	public DineInListTask(Activity activity, String userId, ProgressBar progressBar) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		long startTime = LoggingWithTime.startTime();
		super.onPreExecute();
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		LoggingWithTime.getRunDurnation(TAG, "onPreExecute", startTime);

	}

	@Override
	protected List<Reservation> doInBackground(String... params) {
		long startTime = LoggingWithTime.startTime();
		List<Reservation> lst = DineInConnections.getDineInArrayList(activity, userId);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		// A null or empty answer becomes a fresh empty ArrayList, so onPostExecute always receives
		// a non-null list and can iterate without a null check. For example, null from the
		// connection yields a list of size 0.
		return (lst != null && lst.size() > 0) ? lst : new ArrayList<Reservation>();
	}

	@Override
	protected void onPostExecute(List<Reservation> result) {
		long startTime = LoggingWithTime.startTime();
		super.onPostExecute(result);

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);

	}

}
