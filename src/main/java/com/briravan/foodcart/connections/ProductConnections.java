/*
 * Fetches a store's products over HTTP through ConnectionClass and turns the JSON reply into
 * StoreProduct collections with JsonStringToJava, logging the run time of each successful call
 * with LoggingWithTime. getProducts pages with query parameters and returns an empty list after
 * showing an error, while getProductsByStore builds its URL from ConnectionURLs and returns null
 * on failure.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.util.Log;

import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class ProductConnections extends Connections {
 private static final String TAG = "PRODUCT_CONNECTIONS";

 public static ArrayList<StoreProduct> getProducts(Activity activity, String str_store_url, int page, int size)
 {
  long startTime = LoggingWithTime.startTime();
  ConnectionClass cc_connection = new ConnectionClass();
  // Example: store URL "/p", page 2, size 10 requests "/p?page=2&size=10".
  String str_response = cc_connection.getRequest(activity, str_store_url + "?page=" + page + "&size=" + size);

  ArrayList list;

  if (str_response != null)
  {
   try
   {
    list=new ArrayList(new JsonStringToJava().convert_products_json(str_response));
    LoggingWithTime.getRunDurnation(TAG, "getProducts", startTime);
    return list;
   }
   catch (IOException e)
   {
    e.printStackTrace();
   }
  }

  // Reached for a null response or an IOException while parsing, so callers get an empty list,
  // never null.
  cc_connection.displayError(activity, "Response Error");
  list = new ArrayList();
  return list;
 }

 //product/<storeid>
 public static Set<StoreProduct> getProductsByStore(Activity activity, String str_store_id){

  long startTime = LoggingWithTime.startTime();
  ConnectionURLs connections = ConnectionURLs.getInstance(activity);
  ConnectionClass cc_connection = new ConnectionClass();
  String str_response = cc_connection.getRequest(activity, connections.getPRODUCTS_BY_STORE()+str_store_id);

  Set list;

  if (str_response != null)
  {

   try
   {

    String json_response = checkForRequestStatus(activity, str_response);
    // A null result from checkForRequestStatus falls through to null, as a failed call does.
    if (json_response != null) {

     list = (new JsonStringToJava().convert_products_json(json_response));
     LoggingWithTime.getRunDurnation(TAG, "getProducts", startTime);
     return list;
    }
   }
   catch (Exception e)
   {
    Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
   }
  }

  // Reached for a null response, a null checkForRequestStatus result or any exception, so callers
  // must handle null here, unlike getProducts.
  return null;
 }
}
