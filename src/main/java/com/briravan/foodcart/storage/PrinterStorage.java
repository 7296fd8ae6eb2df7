/*
 * Remembers one printer as a name and target pair, stored in the private PRINTER_PREFS file and
 * mirrored in two static fields. storePrinterDetails rewrites the file and the fields together.
 * getPrinterDetails answers from the fields when both are set and otherwise reloads them from the
 * file. Results come back as a two-element array with the name first and the target second, or
 * null when the pair is incomplete.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.briravan.foodcart.util.logging.LoggingWithTime;

public class PrinterStorage {
    private static final String PRINTER_PREFS = "PRINTER_PREFS";
    private static final String PRINTER_NAME = "PRINTER_NAME";
    private static final String PRINTER_TARGET = "PRINTER_TARGET";

    /**
     * Static cache shared by every caller, which counts as filled only when both fields are
     * non-null.
     */
    private static String printerName;
    private static String printerTarget;
    private static final String TAG = "CART_STORAGE";


    public static void storePrinterDetails(Context context, String printerName, String printerTarget) {
        long startTime = LoggingWithTime.startTime();
        try {
            Log.d(TAG, "Putting printer data into cache...");
            SharedPreferences preferences = context.getSharedPreferences(PRINTER_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing before writing means the file holds either both keys or neither.
            editor.clear();
            // If either argument is null the file is cleared and so is the static cache, so
            // getPrinterDetails returns null.
            PrinterStorage.printerName = printerName;
            PrinterStorage.printerTarget = printerTarget;
            if(printerName != null && printerTarget != null) {
                editor.putString(PRINTER_NAME, printerName);
                editor.putString(PRINTER_TARGET, printerTarget);
            }
            editor.apply();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error while putting printer details into cache:"+ e.getLocalizedMessage(), e);
        }
        LoggingWithTime.getRunDurnation(TAG,"storeCart" , startTime);
    }

    /**
     * Each call builds a new array, so callers can modify it without touching the cache.
     */
    public static String[] getPrinterDetails(Context context) {
        String[] printerDetails = null;
        long startTime = LoggingWithTime.startTime();
        if(printerName != null && printerTarget != null)  {
            printerDetails = new String[2];
            printerDetails[0] = printerName; printerDetails[1] = printerTarget;
        } else {
            try {
                Log.d(TAG, "Getting printer data from cache...");
                SharedPreferences preferences = context.getSharedPreferences(PRINTER_PREFS, Context.MODE_PRIVATE);
                // A missing key leaves its field null, so the pair stays incomplete and the next
                // call reads the file again.
                printerName = preferences.getString(PRINTER_NAME, null);
                printerTarget = preferences.getString(PRINTER_TARGET, null);
                if (printerName != null && printerTarget != null) {
                    printerDetails = new String[2];
                    printerDetails[0] = printerName;
                    printerDetails[1] = printerTarget;
                    // The timing log runs only on the file path when no complete pair is found or
                    // reading fails. Cache hits and this return both skip it.
                    return printerDetails;
                }

            } catch (Exception e){
                e.printStackTrace();
                Log.d(TAG, "Error while getting printer details from cache:"+ e.getLocalizedMessage(), e);
            }
            LoggingWithTime.getRunDurnation(TAG,"getPrinterDetails" , startTime);
        }
        return printerDetails;
    }

}
