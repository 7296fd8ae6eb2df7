/*
 * Stores the whole store list as one JSON string in a private SharedPreferences file and reads it
 * back through JsonStringToJava. A read that finds no value or fails to parse gives an empty list.
 * A write reports only whether serialising and queueing the edit succeeded.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of stores the app cache call returned; every save replaces the whole list.
 */
public class StoreStorage {

    private static final String STORE_PREFS = "STORE_PREFS";
    private static final String STORES = "STORES";
    private static final String TAG = "STORE_PREFS_TAG";

    public static List<Store> getAllStores(Context context) {
        long startTime = LoggingWithTime.startTime();
        try {
            SharedPreferences preferences = context.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE);
            // A missing key reads as null and ends in the empty list below.
            String str_stores = preferences.getString(STORES, null);
            if (str_stores != null) {
                List<Store> stores = new JsonStringToJava().convert_stores(str_stores);
                LoggingWithTime.getRunDurnation(TAG, "getAllStores", startTime);
                return stores;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when nothing is saved and when parsing throws, so callers cannot tell the
        // two apart.
        return new ArrayList<>();
    }

    public static boolean putAllStores(Context context, List<Store> stores) {
        long startTime = LoggingWithTime.startTime();
        boolean success = false;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE).edit();
            // A null list is saved as an empty JSON array, so a later read gives an empty list.
            editor.putString(STORES, new ObjectMapper().writeValueAsString(stores != null ? stores : new ArrayList<Store>()));
            // apply() writes to disk in the background, so true means the value was serialised and
            // queued, not that it was written.
            editor.apply();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggingWithTime.getRunDurnation(TAG, "putAllStores", startTime);
        return success;
    }
}
