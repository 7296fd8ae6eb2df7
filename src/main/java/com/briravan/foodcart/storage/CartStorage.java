/*
 * Empties the private CART_PREFS preferences file. storeCart opens the file, clears every entry,
 * applies the change asynchronously and then logs how long the call took. The public key constants
 * name entries in that same file.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briravan.foodcart.util.logging.LoggingWithTime;

public class CartStorage {


    public static final String CART_PREFS = "CART_PREFS";
    public static final String CART_PRODUCTS_QTY = "CART_PRODUCTS_QTY";
    public static final String CART_PRODUCTS_TOPPING = "CART_PRODUCTS_TOPPING";

    private static final String CART_QTY = "CART_QTY";
    private static final String TAG = "CART_STORAGE";

    public static void storeCart(Context context) {
        long startTime = LoggingWithTime.startTime();
        try {
            Log.d(TAG, "Putting all data into cache...");
            SharedPreferences preferences = context.getSharedPreferences(CART_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // clear removes every key in the file, including those named by the quantity and
            // topping constants. Nothing is written back in their place.
            editor.clear();
            editor.apply();
        } catch (Exception e){
            // Any exception is swallowed here, so callers never see a failure and the timing log
            // below still runs.
            e.printStackTrace();
            Log.d(TAG, "Error in clearing the cart data from cache:"+ e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG,"storeCart" , startTime);
    }
}
