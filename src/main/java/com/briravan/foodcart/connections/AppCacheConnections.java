/*
 * Fetches the store list from the app-cache endpoint, and also the app configuration when the
 * client's cache is stale. The client's cacheversion goes in the query string, and
 * Connections.checkForRequestStatus checks the reply before it is parsed with org.json.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.briravan.foodcart.R;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

import org.json.JSONObject;

public class AppCacheConnections extends Connections {
	
	private static final String TAG="APPCACHECONNECTIONS";
	
	public static Object[] getAllDetailsOfApp(final Activity activity,long cacheversion) {
		long startTime = LoggingWithTime.startTime();
		ConnectionURLs connections = ConnectionURLs.getInstance(activity);
		ConnectionClass cc_connection = new ConnectionClass();
		String str_response = cc_connection.getRequest(activity,
				connections.getAPP_CACHE() + "?cacheversion=" + cacheversion);

		try {
			String result_response = Connections.checkForRequestStatus(
					activity, str_response);
			// A null status result means the request failed, so null is returned without parsing.
			if (result_response != null) {
				JSONObject json_response = new JSONObject(result_response);
				List<Store> stores = new JsonStringToJava()
						.convert_stores(json_response.getString("stores"));
				Object[] result;
				boolean upToDate = json_response.getBoolean("uptodate");
				// The array length tells callers which case applied: two entries, stores and
				// config, when uptodate is false, or one entry, stores, when it is true.
				if (!upToDate) {
					JSONObject config = json_response.getJSONObject("config");
					result=new Object[]{stores, config};
					
				}else
					result=new Object[]{stores};

				LoggingWithTime.getRunDurnation(TAG, "getAllDetailsOfApp",
						startTime);
				return result;

			}
			return null;

		} catch (Exception error) {

			// Any parse or missing-key error is logged and shown as a toast posted to the UI
			// thread, and the method then returns null.
			Log.e(TAG, "ERROR: " + error.getLocalizedMessage());
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity,
							activity.getString(R.string.fetch_data_error),
							Toast.LENGTH_SHORT).show();

				}
			});

		}
		return null;

	}
}
