/*
 * Submits the cart as an order for a store and user in the background and returns the server's
 * response as a string map. The request also carries the order type, location, chosen address,
 * offers, and processing and delivery times. A non-cancelable "please wait" dialog blocks the
 * screen from onPreExecute until onPostExecute dismisses it.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.connections.checkout.CheckoutConnections;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.Map;
import java.util.Set;

public class CreateModifyOrder extends AsyncTask<Void, Void, Map<String, String>> {

	private static final String TAG = "MODIFY_ORDER_ASYNC";

	ProgressDialog progressDialog;
	Activity activity;
	CartSingleton cart;
	String store_id;
	String user_id;
	OrderType orderType;
	long location_id;
	String selectedAddressId;
	Set<String> offers;
	long processingTime;
	long deliveryTime;

	public CreateModifyOrder(Activity activity, CartSingleton cart, String user_id, String store_id,
			OrderType orderType, long location_id, String selectedAddressId, Set<String> offers, long processingTime, long deliveryTime) {
		this.activity = activity;
		this.cart = cart;
		this.user_id = user_id;
		this.store_id = store_id;
		this.orderType = orderType;
		this.location_id = location_id;
		this.selectedAddressId = selectedAddressId;
		this.offers = offers;
		this.processingTime = processingTime;
		this.deliveryTime = deliveryTime;
	}

	@Override
	protected void onPreExecute() {
		long startTime = LoggingWithTime.startTime();
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
		// Turning off cancel stops the back key from dismissing the dialog, so the user cannot
		// leave the blocked screen while the order request is still running.
		progressDialog.setCancelable(false);
		LoggingWithTime.getRunDurnation(TAG, "onPreExecute", startTime);
	}

	@Override
	protected Map<String, String> doInBackground(Void... params) {
		long startTime = LoggingWithTime.startTime();
		// The arguments go to createOrder in a different order from the constructor: the two times
		// come before location_id and selectedAddressId. Because the values are positional,
		// swapping them here would pass the wrong values.
		Map<String, String> order = CheckoutConnections.createOrder(activity, cart, user_id, store_id, orderType, processingTime, deliveryTime, location_id, selectedAddressId,
				offers);
		LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
		return order;
	}

	@Override
	protected void onPostExecute(Map<String, String> responseMap) {
		long startTime = LoggingWithTime.startTime();
		super.onPostExecute(responseMap);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
	}

}
