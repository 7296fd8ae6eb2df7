/*
 * Caches a configuration JSON object in the private CONFIG_PREFS file alongside its numeric
 * version, so the version can be checked without parsing the whole object. storeConfig replaces
 * the file's contents, while getVersion and getConfig read them back. When nothing usable is
 * stored, getVersion returns -1 and getConfig returns null. Every method catches its own
 * exceptions, so failures show only in the log.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briravan.foodcart.util.logging.LoggingWithTime;

import org.json.JSONObject;

public class ConfigStorage {
    private static final String CONFIG_PREFS = "CONFIG_PREFS";
    private static final String CONFIG = "CONFIG";
    private static final String VERSION = "VERSION";
    private static final String TAG = "CONFIG_STORAGE" ;


    /**
     * The config must hold a version field readable as a long. Otherwise getLong throws before
     * apply, the cleared editor is discarded, and the previously stored config stays in place; a
     * null config fails the same way.
     */
    public static void storeConfig(Context context, JSONObject config) {
        long startTime = LoggingWithTime.startTime();
        try {
            Log.d(TAG, "Putting all config into cache...");
            SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // The version is kept under its own key so getVersion can read a long without parsing
            // CONFIG.
            editor.putLong(VERSION , config.getLong("version"));
            editor.putString(CONFIG , config.toString());
            editor.apply();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in clearing the config data from cache:"+ e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG,"storeConfig" , startTime);
    }

    /**
     * Returns -1 when no config has been stored, including before the first storeConfig call.
     */
    public static long getVersion(Context context) {
        long startTime = LoggingWithTime.startTime();
        long lcVersion = -1;
        try {
            Log.d(TAG, "Getting version of config...");
            SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
            lcVersion = preferences.getLong(VERSION , -1);
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in clearing the config data from cache:"+ e.getLocalizedMessage());
            LoggingWithTime.getRunDurnation(TAG,"getVersion" , startTime);
        }
        return lcVersion;
    }

    public static JSONObject getConfig(Context context) {
        long startTime = LoggingWithTime.startTime();
        try {
            Log.d(TAG, "Getting version of config...");
            SharedPreferences preferences = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
            String config = preferences.getString(CONFIG , null);
            // An empty string is treated like a missing entry. Malformed JSON throws
            // JSONException, which is caught, so null is returned.
            if(config != null && !config.isEmpty()) {
                return new JSONObject(config);
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error in clearing the config data from cache:"+ e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG,"getVersion" , startTime);
        return null;
    }
}
