/*
 * Fetches the vendor's listings in three steps each. It builds the endpoint address with paging
 * values, then passes it to getMessage, which runs the GET and unwraps the server's envelope.
 * Finally it hands the message to JsonStringToJava for the matching list type. Each step that
 * fails leaves the result null, and the duration of every fetch is logged whether it succeeded or
 * not.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;

/**
 * The vendor's offers and promos (those of one store, or all with a null store) and its events.
 * Each fetch returns null when the request or its parsing fails. A size of 0 or less asks for all.
 */
public class OfferPromoEventConnections extends Connections {
    private static final String TAG = "OFFER_PROMO_EVENT_CONNECTIONS";

    //events?page=&size=
    public static ArrayList<Event> getAllEvents(Context context, int page, int size) {
        long startTime = LoggingWithTime.startTime();
        // Page and size go in unchecked; page 2 and size 10 give base + "events?page=2&size=10".
        String json_response = getMessage(context, ConnectionURLs.getInstance(context).getEVENTS() + "?page=" + page + "&size=" + size);
        ArrayList<Event> events = null;
        try {
            if (json_response != null) {
                events = new JsonStringToJava().convert_events(json_response);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG, "getAllEvents", startTime);
        return events;
    }

    //offers/<storeid>?page=&size=
    public static ArrayList<Offer> getAllOffers(Context context, Store store, int page, int size) {
        long startTime = LoggingWithTime.startTime();
        String json_response = getMessage(context, ConnectionURLs.getInstance(context).getOFFERS()
                + (store == null ? "" : store.getStoreId()) + "?page=" + page + "&size=" + size);
        ArrayList<Offer> offers = null;
        try {
            if (json_response != null) {
                // A parse error is caught below, so offers stays null rather than holding a
                // partial list.
                offers = new JsonStringToJava().convert_offers(json_response);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG, "getAllOffers", startTime);
        return offers;
    }

    //promos/<storeid>?page=&size=
    public static ArrayList<Promo> getAllPromos(Context context, Store store, int page, int size) {
        long startTime = LoggingWithTime.startTime();
        String json_response = getMessage(context, ConnectionURLs.getInstance(context).getPROMOS()
                + (store == null ? "" : store.getStoreId()) + "?page=" + page + "&size=" + size);
        ArrayList<Promo> promos = null;
        try {
            if (json_response != null) {
                promos = new JsonStringToJava().convert_promos(json_response);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG, "getAllPromos", startTime);
        return promos;
    }

    /**
     * The envelope's message, or null. Only an Activity can show the server's refusal or the update
     * dialog; with another context those paths also give null.
     */
    private static String getMessage(Context context, String url) {
        ConnectionClass cc_connection = new ConnectionClass();
        String str_response = cc_connection.getRequest(context, url);
        if (str_response == null) {
            // Also reached for an offline device, since getRequest returns null then; displayError
            // skips a null context.
            cc_connection.displayError(context, "Response Error");
            return null;
        }
        try {
            // A Service or application context is turned into null here, and a JSON error in the
            // envelope is caught below as a null message.
            return checkForRequestStatus(context instanceof Activity ? (Activity) context : null, str_response);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
            return null;
        }
    }
}
