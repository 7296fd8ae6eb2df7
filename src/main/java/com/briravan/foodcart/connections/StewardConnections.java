/*
 * Calls the steward endpoints to list in-progress dine-in orders, post a new or updated order,
 * change one ordered product's status and generate an invoice. Each method builds a URL from
 * ConnectionURLs, sends it through a new ConnectionClass, and parses the reply with
 * JsonStringToJava or org.json. The two order-posting methods serialize the shared CartSingleton
 * with CheckoutConnections.getRequestFormat: postNewStewardOrder first adds the given products to
 * that cart, while postUpdateStewardOrder sends what the cart already holds. Their results come
 * back as a string map keyed by the STEWARD_* constants.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.util.Log;

import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.connections.checkout.CheckoutConnections;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

public class StewardConnections extends Connections {

/**
 * Keys of the map returned by the two order-posting methods, each holding the matching string from
 * the reply's "message" object.
 */
public static final String STEWARD_ORDERID = "STEWARD_ORDER_ID";
        public static final String STEWARD_SUBTOTAL = "STEWARD_SUBTOTAL";
        public static final String STEWARD_OFFERSTATUS = "STEWARD_OFFERSTATUS";

	public static final String STEWARD_OFFERRESPONSE = "STEWARD_OFFERRESPONSE";
        public static final String STEWARD_STORESTATUSCODE = "STEWARD_STORESTATUSCODE";


        public static final String STEWARD_STORESTATUS = "STEWARD_STORESTATUS";



	/**
	 * Returns each table mapped to its dine-in order; a null response or a parse exception shows
	 * "Response Error" and returns an empty map.
	 */
	public static HashMap<TableDineIn, OrderDineIn> getStewardProcessesOrdersList(Activity activity, String userId, String storeId) {
		ConnectionURLs connections = ConnectionURLs.getInstance(activity);
		ConnectionClass cc_connection = new ConnectionClass();
		String str_response = cc_connection.getRequest(activity,
				connections.getSTEWARD_PROCESS_ORDERS_URL() + storeId + "?userid=" + userId);

		if (str_response != null) {
			try {
				String json_response = checkForRequestStatus(activity, str_response);
				return new JsonStringToJava().convert_steward_progress_orders_json(json_response);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cc_connection.displayError(activity, "Response Error");
		return new HashMap<>();
	}

	public static Map<String, String> postNewStewardOrder(Activity activity, String userId,
														  String storeId, String strTableId, Collection<OrderProduct> products)
	{
		ConnectionURLs connections = ConnectionURLs.getInstance(activity);
		ConnectionClass cc_connection = new ConnectionClass();

		CartSingleton cart = CartSingleton.getCartSingleton(activity);
		// With no cart yet, initInstance creates one before it is fetched again, since the loop
		// below writes into it.
		if(cart == null)
		{
			CartSingleton.initInstance();
			cart = CartSingleton.getCartSingleton(activity);
		}

		if(products != null) {
			for (OrderProduct oproduct : products) {
				// Each product is added by its id with an empty option set and its current status,
				// so the request body is built from the cart after these additions.
				cart.addProductToCart(oproduct.getStoreProduct().getProductView().getProductId(), new HashSet<>(), null, oproduct.getProductStatus());
			}
		}

		String str_request_body=null;
		// A JSONException or IOException here is swallowed, leaving the body null for the post
		// below.
		try {
			str_request_body = CheckoutConnections.getRequestFormat(cart, new HashSet<>());
		} catch (JSONException e) {
		}  catch (IOException e) {
		}

		Log.v("Request ", connections.postSTEWARD_ADD_ORDER() + userId + "/?storeid=" + storeId + "&ordertype=STEWARD&table=" + strTableId +str_request_body);
		// Example: userId "u1", storeId "s1", table "t3" append
		// "u1/?storeid=s1&ordertype=STEWARD&table=t3" to the add-order URL.
		String str_response = cc_connection.postRequest(activity, connections.postSTEWARD_ADD_ORDER() + userId + "/?storeid=" + storeId + "&ordertype=STEWARD&table="+strTableId, str_request_body);
		try {
			// A missing "message" object or any missing field of the six throws JSONException,
			// which yields null rather than a partial map.
			JSONObject json_response=new JSONObject(str_response);
			JSONObject message_response = json_response.getJSONObject("message");
			String strorderId = message_response.getString("orderId");
			String strsubTotal = message_response.getString("subtotal");
			String strofferresponse= message_response.getString("offerresponse");
			String strofferStatus= message_response.getString("offerStatus");
			String strstoreStatusCode= message_response.getString("storeStatusCode");
			String strstoreStatus= message_response.getString("storeStatus");

			Map<String, String> map = new HashMap<String, String>();
			map.put(StewardConnections.STEWARD_ORDERID, strorderId);
			map.put(StewardConnections.STEWARD_SUBTOTAL, strsubTotal);
			map.put(StewardConnections.STEWARD_OFFERSTATUS, strofferStatus);
			map.put(StewardConnections.STEWARD_OFFERRESPONSE, strofferresponse);
			map.put(StewardConnections.STEWARD_STORESTATUSCODE, strstoreStatusCode);
			map.put(StewardConnections.STEWARD_STORESTATUS, strstoreStatus);
			return map;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Map<String, String> postUpdateStewardOrder(Activity activity, String userId,
															 String storeId, String strOrderId, String strTableId, Collection<OrderProduct> products)
	{
		ConnectionURLs connections = ConnectionURLs.getInstance(activity);
		ConnectionClass cc_connection = new ConnectionClass();

		// The cart is neither created nor filled here, so the body comes from its current
		// contents.
		CartSingleton cart = CartSingleton.getCartSingleton(activity);

		String str_request_body=null;
		try {
			str_request_body = CheckoutConnections.getRequestFormat(cart, new HashSet<>());
		} catch (JSONException e) {
		}  catch (IOException e) {
		}

		Log.v("Request ", connections.postSTEWARD_ADD_ORDER() + userId + "/?storeid=" + storeId + "&ordertype=STEWARD&table=" + strTableId +"&orderid="+strOrderId+ str_request_body);
		// Same endpoint and parameters as a new order, plus "&orderid=" with the given order id.
		String str_response = cc_connection.postRequest(activity, connections.postSTEWARD_ADD_ORDER() + userId + "/?storeid=" + storeId + "&ordertype=STEWARD&table="+strTableId+"&orderid="+strOrderId, str_request_body);
		try {
			JSONObject json_response=new JSONObject(str_response);
			JSONObject message_response = json_response.getJSONObject("message");
			String strorderId = message_response.getString("orderId");
			String strsubTotal = message_response.getString("subtotal");
			String strofferresponse= message_response.getString("offerresponse");
			String strofferStatus= message_response.getString("offerStatus");
			String strstoreStatusCode= message_response.getString("storeStatusCode");
			String strstoreStatus= message_response.getString("storeStatus");

			Map<String, String> map = new HashMap<String, String>();
			map.put(StewardConnections.STEWARD_ORDERID, strorderId);
			map.put(StewardConnections.STEWARD_SUBTOTAL, strsubTotal);
			map.put(StewardConnections.STEWARD_OFFERSTATUS, strofferStatus);
			map.put(StewardConnections.STEWARD_OFFERRESPONSE, strofferresponse);
			map.put(StewardConnections.STEWARD_STORESTATUSCODE, strstoreStatusCode);
			map.put(StewardConnections.STEWARD_STORESTATUS, strstoreStatus);
			return map;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * Change the state of the product in the order
	 */
	public static  Order postChangeProductStatus(Activity activity, String orderId, String opid, String storeId, String userId, String tableID, String newStatus)
	{
		long startTime = LoggingWithTime.startTime();
	        ConnectionURLs connections = ConnectionURLs.getInstance(activity);
		ConnectionClass cc_connection = new ConnectionClass();

	        // Example: orderId "o9", opid "p2", storeId "s1", userId "u1", tableID "t3", status
	        // "READY" append "o9?opid=p2&storeid=s1&userid=u1&tableid=t3&status=READY" to the
	        // status-change URL.
	        StringBuilder requestUrlBuilder = new StringBuilder()
			.append(connections.getPRODUCT_STATUS_CHANGE_URL())
			.append(orderId)
			.append("?opid=")
			.append(opid)
			.append("&storeid=")
			.append(storeId)
			.append("&userid=")
		    	.append(userId)
		        .append("&tableid=")
		        .append(tableID)
		        .append("&status=")
		        .append(newStatus);

		// Posts an empty body, since every parameter travels in the URL.
		String str_response = cc_connection.postRequest(activity, requestUrlBuilder.toString(), "");
		if (str_response != null)
		{
			try {
				String str_json = checkForRequestStatus(activity, str_response);
				// The order is parsed only when checkForUpdate accepts the raw reply; otherwise,
				// or on any parse exception, the method returns null.
				if(checkForUpdate(activity, new JSONObject(str_response))) {
					return new JsonStringToJava().convert_order_json(str_json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * Unlike the other methods this is an instance method, so callers need a StewardConnections
	 * object.
	 */
	public boolean generateInvoiceConnections(Activity activity, String orderID, String userID)
	{
		long startTime = LoggingWithTime.startTime();
		ConnectionURLs connections = ConnectionURLs.getInstance(activity);
		ConnectionClass cc_connection = new ConnectionClass();

		StringBuilder requestUrlBuilder = new StringBuilder()
				.append(connections.getGENERATE_INVOICE())
				.append(orderID)
				.append("?userid=")
				.append(userID);

		String str_response = cc_connection.postRequest(activity, requestUrlBuilder.toString(), "");
		if (str_response != null)
		{
			try {
				// When checkForUpdate rejects the reply, the raw text is read with
				// Boolean.parseBoolean, true only for "true" ignoring case; otherwise the reply's
				// "status" field is returned once checkForRequestStatus gives a non-null result.
				if(!checkForUpdate(activity, new JSONObject(str_response))) {
					return Boolean.parseBoolean(str_response);
				}else{
					String str_json_response = checkForRequestStatus(activity, str_response);
					if(str_json_response != null)
					{
						JSONObject jsonObjectResponse = new JSONObject(str_response);
						return jsonObjectResponse.getBoolean("status");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// A null response, a null checkForRequestStatus result or a JSONException all end here as
		// false.
		return false;
	}

}
