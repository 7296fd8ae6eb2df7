/*
 * Broadcast receiver that starts the tracking service with the receiving context for every intent
 * it gets, whatever its action.
 */
package com.briravan.foodcart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravan.foodcart.services.TrackService;

public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TrackService.startService(context);
    }
}
