package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Caches the steward's OrderDineIn objects in the app preferences, keyed by order id.
 */
public class StewardStorage {

	private static final String STEWARD_TABLE_PREFS = "STEWARD_TABLE_PREFS",TAG = "STEWARD_STORAGE";

	/**
	 * Stores the OrderDineIn object in the app cache under its order id.
	 * @param context Current context
	 * @param orderDineIn OrderDineIn to be cached.
	 */
	public static void putOrderDineIn(Context context,OrderDineIn orderDineIn){
		try {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					STEWARD_TABLE_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// A null, null-id or empty-id order writes nothing, but the empty editor is still
			// applied below, so the call is a harmless no-op.
			if(orderDineIn == null || orderDineIn.getOrderId() == null || orderDineIn.getOrderId().isEmpty()){
				Log.d(TAG, "Invalid OrderDineIn object received, cant save in the app cache!");
			}else{
				ObjectMapper mapper = new ObjectMapper();
				String str_dine_in = mapper
						.writeValueAsString(orderDineIn);
				Log.d(TAG,"Putting order "+orderDineIn.getOrderId()+" "+str_dine_in);
				editor.putString(orderDineIn.getOrderId(),str_dine_in);
			}
			// apply() writes to disk in the background, so a read right after this call may still
			// miss the new value only if the process dies first.
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Retrieve the order from the cache of the steward application.
	 * @param context Current context
	 * @param orderId Order id of the orderdinein
	 */
	public static OrderDineIn getOrderDineIn(Context context,String orderId){
		try {
			if(orderId != null){
				SharedPreferences sharedPrefs = context.getSharedPreferences(
						STEWARD_TABLE_PREFS, Context.MODE_PRIVATE);
				// An empty default is the "not found" marker, so a stored empty string reads back
				// as a missing entry.
				String orderDine = sharedPrefs.getString(orderId, "");
				if(!orderDine.isEmpty()){
					OrderDineIn orderDineIn = new JsonStringToJava().convert_steward_progress_order_json(orderDine);
					Log.d(TAG, "Fetched order "+orderDineIn.getOrderId()+ " with table id "+orderDineIn.getTableId());
					return orderDineIn;
				}else{
					Log.d(TAG, "No cache entry found for "+orderId);
				}
			}
			// Returns null for a null id, a missing entry or a parse failure alike.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Removes a particular order from the cache.
	 * @param context Current context
	 * @param orderId Order id of the order to be removed.
	 */
	public static void removeOrderDineIn(Context context,String orderId) {
		try {
			if(orderId != null){
				SharedPreferences sharedPrefs = context.getSharedPreferences(
						STEWARD_TABLE_PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.remove(orderId);
				editor.apply();
				Log.d(TAG,"Removing order with "+orderId+" asynchronously!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clear all the cached orders of the steward
	 * @param context context
	 */
	public static void clearStewardOrders(Context context){
		try {		
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					STEWARD_TABLE_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Removes every cached order at once, since this preference file holds nothing but
			// orders.
			editor.clear();
			editor.apply();
			Log.d(TAG,"Clearing all orders of steward!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
