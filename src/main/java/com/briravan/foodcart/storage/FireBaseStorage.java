/*
 * Keeps one Firebase details object in a static field backed by JSON in the private FIREBASE_PREFS
 * file. getFireBase parses the stored JSON only while the static field is null, and after that
 * returns the same cached object on every call. putFireBase writes the JSON and then replaces the
 * cached object.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class FireBaseStorage {

    public static final String  FIREBASE_PREFS = "FIREBASE_PREFS";
    public static final String FIREBASE = "FIREBASE";
    private static final String TAG = "FIREBASE_STORAGE";
    /**
     * Shared by all callers for the life of the process. Once this is set, getFireBase no longer
     * reads preferences.
     */
    private static Firebase firebase = null;

    public static Firebase getFireBase(Context context) {
        long startTime = LoggingWithTime.startTime();

        if (firebase == null) {
            SharedPreferences preferences = context.getSharedPreferences(FIREBASE_PREFS, Context.MODE_PRIVATE);
            if (preferences != null) {
                String firebase_details = preferences.getString(FIREBASE, null);
                if (firebase_details != null) {
                    try {
                        // If parsing fails the field stays null, so the next call tries the file
                        // again.
                        firebase = new JsonStringToJava().convert_firebase_json(firebase_details);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"getFireBase" , startTime);
        return firebase;
    }

    /**
     * The static cache is assigned last, so any exception while converting, saving or logging
     * returns false and leaves the previously cached object in place. That failure path also skips
     * the timing log.
     */
    public static boolean putFireBase(Context context, Firebase fire_base){
        long startTime = LoggingWithTime.startTime();
        try {
            SharedPreferences pref_firebase = context.getSharedPreferences(FIREBASE_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_firebase_prefs = pref_firebase.edit();
            JavaToJsonString javaToJsonString = new JavaToJsonString();
            String fire_base_json_str = javaToJsonString.convert_firebase_pojo(fire_base);
            editor_firebase_prefs.putString(FIREBASE, fire_base_json_str);
            editor_firebase_prefs.apply();
            Log.d("FireBastStoreage", String.valueOf(fire_base.getFireBaseInstanceId()));
            firebase = fire_base;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        LoggingWithTime.getRunDurnation(TAG,"putFireBase" , startTime);
        return true;
    }
}
