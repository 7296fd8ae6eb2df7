/*
 * Gathers device location fixes and publishes the best ones. Each start command registers one
 * shared listener for updates from whichever of the network, GPS and passive providers exist, with
 * no minimum time or distance. Every fix is ranked against previousBestLocation by
 * isBetterLocation, and an accepted fix is copied as text into the Location object and broadcast
 * as two doubles on the intent built in onCreate. Bound clients reach the service through
 * LocationBinder and read that object with getLocation, and onDestroy removes the listener's
 * updates.
 */
package com.briravan.foodcart.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class LocationService extends Service {

    private static final String TAG = "LOCATION_SERVICE";
    public LocationManager locationManager;
    public MyLocationListener listener;
    /**
     * The last accepted fix, against which isBetterLocation ranks the next one; null until the
     * first.
     */
    public android.location.Location previousBestLocation = null;
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String LOCATION_BROADCAST_ACTION = "LOCATION";
    /**
     * Built once in onCreate and reused for every broadcast; each accepted fix overwrites the two
     * extras, so receivers see only the latest coordinates.
     */
    Intent broadcastIntent;
    /**
     * Filled only on accepted fixes, so its coordinates are not set by this service until the
     * first one arrives.
     */
    Location location = new Location();

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastIntent = new Intent(LOCATION_BROADCAST_ACTION);
        // Kept to this app, whose manifest receiver gets it (no implicit broadcast reaches one).
        broadcastIntent.setPackage(getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long start = LoggingWithTime.startTime();
        // Repeated start commands register the one listener again, which replaces its requests,
        // so onDestroy removes them all.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (listener == null) {
            listener = new MyLocationListener();
        }
        try {
            if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            }
            if(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
            }
            if(locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, listener);
            }
        } catch (SecurityException e) {

        }
        LoggingWithTime.getRunDurnation(TAG,"onStartCommand",start);
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one of them hands back this same service
        // instance.
        return new LocationBinder();
    }

    public class LocationBinder extends Binder {
        public LocationService getLocationServiceInstance() {
            return LocationService.this;
        }
    }

    /**
     * Ranks a new fix against the current best, first by age and then by accuracy. Example: a fix
     * 90 s newer (timeDelta 90000, under TWO_MINUTES) with accuracy 30 m against 10 m gives
     * accuracyDelta 20. It is less accurate but not by more than 200, so it wins only when both
     * fixes come from the same provider.
     */
    protected boolean isBetterLocation(android.location.Location location, android.location.Location currentBestLocation) {
        long start = LoggingWithTime.startTime();
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        boolean returnValue = false;
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        // If the new location is more than two minutes older, it must be worse
        else if (isSignificantlyOlder) {
            return false;
        }
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A fix more than 200 metres worse is rejected, even when it is newer and from the same
        // provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());
        LoggingWithTime.getRunDurnation(TAG,"isBetterLocation",start);
        if (isMoreAccurate) {
            returnValue = true;
        } else if (isNewer && !isLessAccurate) {
            returnValue = true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Compares provider names, treating two nulls as equal and a single null as different.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("STOP_SERVICE", "DONE");
        // removeUpdates unregisters the one listener from every provider it was registered with.
        try {
            locationManager.removeUpdates(listener);
        } catch (SecurityException e) {
        }
    }

    /**
     * Milliseconds, matching the units of the getTime values compared in isBetterLocation.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(final android.location.Location loc) {
            long start = LoggingWithTime.startTime();
            if (isBetterLocation(loc, previousBestLocation)) {
                previousBestLocation = loc;
                // Coordinates are stored as their decimal text forms, while the broadcast below
                // carries them as doubles.
                location.setLatitude(loc.getLatitude()+"");
                location.setLongitude(loc.getLongitude()+"");
                broadcastIntent.putExtra(LATITUDE, loc.getLatitude());
                broadcastIntent.putExtra(LONGITUDE, loc.getLongitude());
                sendBroadcast(broadcastIntent);
            }
            LoggingWithTime.getRunDurnation(TAG,"onLocationChanged",start);
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Returns the live object the listener updates, not a copy, so callers see later accepted
     * fixes as they arrive.
     */
    public Location getLocation(){
        return location;
    }
}
