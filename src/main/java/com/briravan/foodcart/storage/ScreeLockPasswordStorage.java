/*
 * Holds a screen-lock code in the private SCREEN_LOCK_PREFS file with a static in-memory copy.
 * Setting writes both, getting reads the file only while the copy is null, and clearing empties
 * the file and resets the copy.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ScreeLockPasswordStorage {
    public static final String SCREEN_LOCK = "SCREEN_LOCK";
    public static final String SCREEN_LOCK_PREFS = "SCREEN_LOCK_PREFS";
    public static final String STORE_LIST_PREFS = "SCREEN_LOCK_STORAGE";

    private static String screenLockCode;


    public static void setScreenLockCode(Context context, String screenLockCode) {
        SharedPreferences preferences = context.getSharedPreferences(SCREEN_LOCK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Storing null removes the key and also nulls the static copy, so the next get rereads the
        // file and finds nothing.
        editor.putString(SCREEN_LOCK, screenLockCode);
        editor.apply();
        ScreeLockPasswordStorage.screenLockCode = screenLockCode;
    }



    /**
     * Returns null when no code has been set. In that case the copy stays null, so every call
     * reads preferences again.
     */
    public static String getScreenLockCode(Context context) {
        if(screenLockCode == null ){
            SharedPreferences preferences = context.getSharedPreferences(SCREEN_LOCK_PREFS, Context.MODE_PRIVATE);
            screenLockCode = preferences.getString(SCREEN_LOCK, null);
        }
        return screenLockCode;
    }

    public static void clearScreenLockCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SCREEN_LOCK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in this file, not only SCREEN_LOCK.
        editor.clear();
        editor.apply();
        screenLockCode = null;
    }
}
