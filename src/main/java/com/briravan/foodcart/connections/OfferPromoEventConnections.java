package com.briravan.foodcart.connections;

import android.content.Context;

import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Store;

import java.util.ArrayList;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class OfferPromoEventConnections extends Connections {

    public static ArrayList<Event> getAllEvents(Context context, int page, int size) {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<Offer> getAllOffers(Context context, Store store, int page, int size) {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<Promo> getAllPromos(Context context, Store store, int page, int size) {
        throw new UnsupportedOperationException();
    }
}
