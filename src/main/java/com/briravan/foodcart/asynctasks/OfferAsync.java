/*
 * Fetches all offers for a given store in the background and returns them as the task result,
 * timing the request under this class's tag.
 */
package com.briravan.foodcart.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.OfferPromoEventConnections;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class OfferAsync extends AsyncTask<String,Void,List<Offer>> {
    private static final String TAG = "OFFER_ASYNC";
    Context context;
    /**
     * Protected, so subclasses and same-package code can read the store the offers were requested
     * for.
     */
    protected Store store;

    public OfferAsync(Context context,Store store)
    {
        this.context=context;
        this.store=store;
    }

    @Override
    protected List<Offer> doInBackground(String... params) {
        long startTime = LoggingWithTime.startTime();
        ArrayList<Offer> offerData = OfferPromoEventConnections.getAllOffers(context,store,0, 0);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return offerData;
    }
}
