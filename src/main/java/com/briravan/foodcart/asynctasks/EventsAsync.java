/*
 * Fetches events in the background through OfferPromoEventConnections with the fixed arguments 1
 * and 5. It shows no UI and only logs the time each step takes.
 */
package com.briravan.foodcart.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.OfferPromoEventConnections;
import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class EventsAsync extends AsyncTask<String, Void, List<Event>> {

	private static final String TAG = "EVENTS_ASYNC";
	Context context;

	public EventsAsync(Context context) {
		this.context = context;
	}

	@Override
	protected List<Event> doInBackground(String... params) {
		long startTime = LoggingWithTime.startTime();
		// Only a Context is kept, so the task can run from any component; the list is returned as
		// fetched, without a null or empty check.
		ArrayList<Event> events = OfferPromoEventConnections.getAllEvents(context, 1, 5);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		return events;

	}

	@Override
	protected void onPostExecute(List<Event> events) {
		long startTime = LoggingWithTime.startTime();
		super.onPostExecute(events);
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}

}
