/*
 * Builds and sends the create-or-modify order request at checkout, then turns the server's JSON
 * reply into a map of strings. createOrder puts the order details and cart state into the URL
 * query and calls getRequestFormat for a JSON body of products and offers. It posts that body
 * through ConnectionClass and passes the reply through checkForRequestStatus. It then copies six
 * reply fields into a map keyed by the public constants below, which callers use to read it; a
 * null map means some step failed.
 */
package com.briravan.foodcart.connections.checkout;

import android.app.Activity;
import android.util.Log;

import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.connections.ConnectionClass;
import com.briravan.foodcart.connections.ConnectionURLs;
import com.briravan.foodcart.connections.Connections;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutConnections extends Connections{

    private static final String TAG = "CHECKOUT_CONNECTIONS";


    /**
     * Keys of the map returned by createOrder; each holds the matching reply field as a string.
     */
    public static final String ORDERID="ORDERID";
    public static final String SUBTOTAL ="SUBTOTAL";
    public static final String OFFERSTATUS = "OFFERSTATUS";
    public static final String OFFERRESPONSE = "OFFERRESPONSE";
    public static final String STORESTATUSCODE = "STORESTATUSCODE";
    public static final String STORESTATUS = "STORESTATUS";

    /**
     * Returns the six-entry map, or null if building, posting, status checking or parsing throws.
     * Every exception is caught and logged here, so callers must test for null rather than catch.
     */
    public static Map<String, String> createOrder(Activity activity, CartSingleton cart, String user_id,
                                                  String store_id, OrderType orderType,
                                                  long processing_time, long delivery_time,long location_id,String shippingAddressID,Set<String> offers){
        long methodStart = LoggingWithTime.startTime();

        ConnectionURLs connections = ConnectionURLs.getInstance(activity);
        ConnectionClass cc_connection = new ConnectionClass();
        // Example: user "u1", store "s1", PICKUP, 900, 1800, location 3 and address "a1" give the
        // base URL +
        // "u1?storeid=s1&ordertype=PICKUP&processtime=900&deliverytime=1800&locationid=3&addressid=a1".
        // Values are joined as given.
        String url =connections.getCREATE_MODIFY_ORDER()+user_id+"?storeid="+store_id+"&ordertype="+orderType.name()+"&processtime="+
                processing_time+"&deliverytime="+delivery_time+"&locationid="
                +location_id+
                "&addressid="+shippingAddressID;
        // Only the STEWARD and SELFDINEIN order types add the cart's table number; comparing names
        // gives the same result as comparing the enum values.
        if(orderType.name().equals(OrderType.STEWARD.name())||orderType.name().equals(OrderType.SELFDINEIN.name())){
            url= url+"&table="+cart.getTableNo();
        }
        // A stored order id that is not empty adds orderid, tying the request to that existing
        // order. A null or empty id leaves the parameter out.
        if(cart.getOrderId()!=null&&!cart.getOrderId().isEmpty()){
            url= url+"&orderid="+cart.getOrderId();
        }

        String postBody=null;
        Map<String, String> order_responses=null;

        try{
            // With an empty cart, postBody stays null and that null is what postRequest receives.
            if(!cart.getCartProducts().isEmpty()){
                postBody =  getRequestFormat(cart, offers);
            }
            String str_response = cc_connection.postRequest(activity, url, postBody);

            Log.d(TAG, "Request format for checkout: "+postBody);

            // checkForRequestStatus, inherited from Connections, yields the text parsed below.
            String result_response = checkForRequestStatus(activity, str_response);

            JSONObject json_response = new JSONObject(result_response);
            // getString throws JSONException when any of the six keys is missing, so one absent
            // field discards the whole reply and the method returns null.
            String orderId = json_response.getString("orderId");
            String subTotal  = json_response.getString("subtotal");
            String offerresponse = json_response.getString("offerresponse");
            String offerStatus = json_response.getString("offerStatus");
            String storeStatusCode = json_response.getString("storeStatusCode");
            String storeStatus = json_response.getString("storeStatus");
            order_responses = new HashMap<String, String>();
            order_responses.put(ORDERID, orderId);
            order_responses.put(SUBTOTAL, subTotal);
            order_responses.put(OFFERSTATUS, offerStatus);
            order_responses.put(OFFERRESPONSE, offerresponse);
            order_responses.put(STORESTATUSCODE, storeStatusCode);
            order_responses.put(STORESTATUS, storeStatus);
            LoggingWithTime.getRunDurnation(TAG, "onCreate", methodStart);
        }
        catch(Exception e){
            Log.e(TAG, "ERROR: "+e.getLocalizedMessage());
            order_responses = null;
        }

        return order_responses;
    }

    /**
     * Serializes the cart to JSON with Jackson: a products list with one entry per cart key, plus
     * the given offers set. The quantity comes from getCartProducts; add-ons, product id, custom
     * message and status come from cart lookups by the same key.
     */
    public static String getRequestFormat(CartSingleton cart, Set<String> offersApplied) throws JSONException, IOException {
        long methodStart = LoggingWithTime.startTime();

        Map<String, Integer> productsQty = cart.getCartProducts();

        List<ProductsAddOns> productsAddOnsList = new ArrayList<ProductsAddOns>();
        // The map's own key order sets the order of products in the JSON.
        for(String key: productsQty.keySet()){
            ProductsAddOns productsAddOns = new ProductsAddOns();
            productsAddOns.setAddons(cart.getProductAddOns(key));
            productsAddOns.setProductId(cart.getProductIdForKey(key));
            productsAddOns.setQty(productsQty.get(key));
            productsAddOns.setCustomizeMessage(cart.getCustomMessageForProductKey(key));
            productsAddOns.setStatus(cart.getProductStatus(key));
            productsAddOnsList.add(productsAddOns);
        }
        RequestFormat format = new RequestFormat();
        format.setProducts(productsAddOnsList);
        format.setOffers(offersApplied);
        LoggingWithTime.getRunDurnation(TAG, "onCreate", methodStart);

        // A new ObjectMapper is made per call. Write errors reach the caller as IOException, and
        // createOrder turns that into a null result.
        return new ObjectMapper().writeValueAsString(format);
    }
}
