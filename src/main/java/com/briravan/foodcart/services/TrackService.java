package com.briravan.foodcart.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class TrackService extends Service {

    public static void startService(Context context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }
}
