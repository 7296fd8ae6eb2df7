/*
 * Fetches all promos for a given store in the background and returns them as the task result,
 * timing the request under this class's tag.
 */
package com.briravan.foodcart.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.OfferPromoEventConnections;
import com.briravan.foodcart.dto.Promo;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class PromoTask extends AsyncTask<String,Void,List<Promo>>{
    private static final String TAG = "PROMO_TASK";
    Context context;
    /**
     * Set once in the constructor and read only on the background thread.
     */
    private Store store;

    public PromoTask(Context context, Store store)
    {
        this.context = context;
        this.store = store;
    }

    @Override
    protected List<Promo> doInBackground(String... params) {
        long startTime = LoggingWithTime.startTime();
        ArrayList<Promo> promos = OfferPromoEventConnections.getAllPromos(context, store, 0, 0);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return promos;
    }
}
