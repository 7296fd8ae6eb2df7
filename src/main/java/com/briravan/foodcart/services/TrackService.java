package com.briravan.foodcart.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Tracks the device while LocationService reports fixes: LocationReceiver starts it on each
 * LOCATION broadcast, and it reads the newest position from the running LocationService through
 * its binder, logs it as the tracked position and stops.
 */
public class TrackService extends Service {

    private static final String TAG = "TRACK_SERVICE";

    public static void startService(Context context) {
        context.startService(new Intent(context, TrackService.class));
    }

    /**
     * This reads one position per start, then unbinds and stops.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            long start = LoggingWithTime.startTime();
            // A binder of another type is skipped, but the service still unbinds and stops.
            if (service instanceof LocationService.LocationBinder) {
                Location location = ((LocationService.LocationBinder) service).getLocationServiceInstance().getLocation();
                Log.i(TAG, "Tracked at " + location.getLatitude() + "," + location.getLongitude());
            }
            // Unbinding comes before stopping, so no connection is left open.
            unbindService(this);
            stopSelf();
            LoggingWithTime.getRunDurnation(TAG, "onServiceConnected", start);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No auto-create: only a running LocationService has a fix to read.
        if (!bindService(new Intent(this, LocationService.class), connection, 0)) {
            // stopSelf(startId) stops only if no newer start has arrived since.
            stopSelf(startId);
        }
        // The service is not recreated after being killed; the next LOCATION broadcast starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
