/*
 * Wraps the dine-in reservation endpoints. Each method resolves its URL from ConnectionURLs for
 * the Activity, sends a GET or POST through a new ConnectionClass, and converts the string reply
 * with JsonStringToJava or serializes input with JavaToJsonString. A null reply from
 * ConnectionClass is treated as failure. Apart from the slot lookup, failures show "Response
 * Error" through displayError. Elapsed time from a start stamp is logged under TAG with the method
 * name.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.util.Log;

import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DineInConnections {
    /**
     * Log tag passed to LoggingWithTime for the duration entries.
     */
    private static final String TAG = "DINEIN_CONNECTIONS";

    /*
    This method will get the "Appointments Slots for a Particular StoreID on a Particular Date
     */
    public static LinkedHashMap<String, Integer> getDineInAppointmentSlot(Activity activity, String storeID, String date) throws UnsupportedEncodingException {

        long start_time = LoggingWithTime.startTime();
        LinkedHashMap<String, Integer> slotStatusMap = null;
        ConnectionClass ccConnection = new ConnectionClass();
        ConnectionURLs connectionUrls = ConnectionURLs.getInstance(activity);
        // The URL is the slots base plus the store ID plus a date query, so store "42" and date
        // "d" give base + "42?date=d"; neither part is encoded here.
        String strResponse = ccConnection.getRequest(activity, (connectionUrls.getDINE_IN_TIME_SLOTS() + storeID + "?date=" + date));
        // A null reply or a conversion error returns null without an error message, unlike the
        // other methods.
        if (strResponse != null) {
            Log.v("AppointmentSlotResponse", strResponse);
            // Since this response will contain List of all the Appointments available this Store
            try {
                // The LinkedHashMap keeps the slot order in which the converter inserts them.
                slotStatusMap = new JsonStringToJava().convert_DineInSlots(strResponse);
                LoggingWithTime.getRunDurnation(TAG, "getDineInAppointmentSlot", start_time);
                return slotStatusMap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /*
    This method is for POSTING a Booking request of "Steward"
     */
    public static Reservation postDineInBooking(Activity activity, Reservation dineIn) {
        long start_time = LoggingWithTime.startTime();
        Reservation dineInNew;
        ConnectionURLs connections = ConnectionURLs.getInstance(activity);
        String finalJson = null;
        ConnectionClass ccConnection = new ConnectionClass();

        try {
            System.out.println(" STEWARD : " + dineIn);
            // If serialization fails, "Input Error" is shown and null is returned before any
            // request is sent.
            finalJson = new JavaToJsonString().convert_dineInpojo(dineIn);
        } catch (IOException e) {
            e.printStackTrace();
            ccConnection.displayError(activity, "Input Error");
            return null;
        }

        // A null reply and a conversion error both fall through to "Response Error" and null.
        String strResponse = ccConnection.postRequest(activity, connections.postDINE_IN_BOOKING(), finalJson);
        if (strResponse != null) {
            try {
                // The caller receives the Reservation parsed from the server reply, not the object
                // it passed in.
                dineInNew = new JsonStringToJava().convert_dineIn_json(strResponse);
                LoggingWithTime.getRunDurnation(TAG, "postDineInBooking", start_time);
                return dineInNew;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        ccConnection.displayError(activity, "Response Error");
        return null;
    }

    /*
    This method is for POSTING a Reschedule of "Booking" of "Steward"
    */
    public static boolean getDineInReschedule(Activity activity, String dineInId, Reservation dineIn) {
        long start_time = LoggingWithTime.startTime();
        ConnectionURLs connections = ConnectionURLs.getInstance(activity);
        ConnectionClass ccConnection = new ConnectionClass();
        String finalJson = null;
        try {
            // On a serialization error the exception is only printed, and finalJson, still null,
            // is passed on to postRequest.
            finalJson = new JavaToJsonString().convert_dineInpojo(dineIn);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Builds base + ID + "/reschedule", for example ID "7" gives base + "7/reschedule"; any
        // non-null reply counts as success and its body is not read.
        String strResponse = ccConnection.postRequest(activity, connections.postDINE_IN_RESCHEDULE() + dineInId + "/reschedule", finalJson);
        // Logged before the reply is checked, so failed calls are timed as well.
        LoggingWithTime.getRunDurnation(TAG, "getDineInReschedule", start_time);
        if (strResponse != null) {
            return true;
        } else {
            ccConnection.displayError(activity, "Response Error");
            return false;
        }
    }

    /*
    This method is for the POSTING a CANCEL Request of "Booking" of "STEWARD"
     */
    public static boolean getDineInCancel(Activity activity, String dineInId) {
        long start_time = LoggingWithTime.startTime();
        ConnectionURLs connections = ConnectionURLs.getInstance(activity);
        ConnectionClass ccConnection = new ConnectionClass();

        // The cancel is posted with an empty body and vendor=false in the query.
        String strResponse = ccConnection.postRequest(activity, connections.postDINE_IN_CANCEL() + dineInId + "/cancel?vendor=false", "");
        LoggingWithTime.getRunDurnation(TAG, "getDineInCancel", start_time);
        if (strResponse != null) {
            return true;
        } else {
            ccConnection.displayError(activity, "Response Error");
            return false;
        }
    }

    /*
    This method will return an ArrayList of a Particular "User's" BOOKING HISTORY of type "Steward"
     */

    public static ArrayList<Reservation> getDineInArrayList(Activity activity, String userID) {
        long start_time = LoggingWithTime.startTime();
        // Starting with an empty list means a failed request or parse returns an empty list rather
        // than null.
        ArrayList<Reservation> reservationArrayList = new ArrayList<Reservation>();
        ConnectionURLs connections = ConnectionURLs.getInstance(activity);
        ConnectionClass ccConnection = new ConnectionClass();

        String strResponse = ccConnection.getRequest(activity, connections.postDINE_IN_HISTORY_URL() + userID);

        if (strResponse != null) {
            try {
                // The cast requires the converter to return an ArrayList at run time, or a
                // ClassCastException is thrown.
                reservationArrayList = (ArrayList<Reservation>) new JsonStringToJava().convert_dineIn_list_json(strResponse);
                LoggingWithTime.getRunDurnation(TAG, "getDineInArrayList", start_time);

                return reservationArrayList;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ccConnection.displayError(activity, "Response Error");
        return reservationArrayList;
    }


}
