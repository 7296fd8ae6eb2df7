/*
 * Keeps the latest position for its owner. initializeLocation picks the newest last-known fix of
 * the enabled providers, and startLocationListener registers for network and GPS updates. Each
 * update replaces lastLocation and is passed to the optional listener until stopLocationListener
 * removes it. Static helpers check or request the permission, test whether a provider is on, open
 * the location settings screen and format a distance for display.
 */
package com.briravan.foodcart.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.Locale;

/**
 * Wraps LocationManager and the location permission, and hands framework fixes on as dto Location.
 * Permission requests use request code 4000 from an activity and 5000 from a fragment; the location
 * settings screen returns with request code 2000.
 */
public class LocationUtil implements LocationListener {

    private static final String TAG = "LOCATION_UTIL";
    /**
     * Ten seconds, the minimum time between updates passed to requestLocationUpdates.
     */
    private static final long MIN_TIME = 10 * 1000;
    /**
     * Ten metres, the minimum distance between updates passed to requestLocationUpdates.
     */
    private static final float MIN_DISTANCE = 10;
    /**
     * Both permissions are requested together; isLocationPermissionGranted accepts either one.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Context context;
    private LocationManager locationManager;
    private Location lastLocation;
    private OnLocationChangedListener onLocationChangedListener;

    public interface OnLocationChangedListener {
        void onLocationChanged(Location newLocation);
    }

    public LocationUtil(Context context) {
        // The application context lets the instance outlive the activity that created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Takes the newest last-known fix of the enabled providers, when the permission allows it.
     */
    public void initializeLocation() {
        long startTime = LoggingWithTime.startTime();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (isLocationPermissionGranted(context)) {
            try {
                android.location.Location best = null;
                // getProviders(true) lists only the enabled providers.
                for (String provider : locationManager.getProviders(true)) {
                    android.location.Location fix = locationManager.getLastKnownLocation(provider);
                    // The newest fix by time wins: a network fix taken at time 100 beats a GPS fix
                    // taken at time 90.
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
                // With no fix from any provider, any earlier lastLocation is kept.
                if (best != null) {
                    lastLocation = toLocation(best);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "initializeLocation", startTime);
    }

    public void startLocationListener() {
        // Gets the manager lazily, so start can be called without initialising first.
        if (locationManager == null) {
            initializeLocation();
        }
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                // Only providers the device has are registered; one that is off can still be
                // registered. Without the permission the SecurityException is caught and nothing
                // is registered.
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopLocationListener() {
        // The manager is null if neither initializeLocation nor start has run.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * May be null before the first fix.
     */
    public Location getLastLocation() {
        // Each call retries the last-known fixes while no position is known.
        if (lastLocation == null) {
            initializeLocation();
        }
        return lastLocation;
    }

    public void setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void onLocationChanged(android.location.Location fix) {
        // The listener gets the same object that is stored as lastLocation.
        lastLocation = toLocation(fix);
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Coordinates are kept as decimal strings; accuracy, time and provider are dropped.
     */
    private static Location toLocation(android.location.Location fix) {
        Location location = new Location();
        location.setLatitude(fix.getLatitude() + "");
        location.setLongitude(fix.getLongitude() + "");
        location.setAltitude(fix.getAltitude() + "");
        return location;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationPermissionGranted(Context context) {
        // Before Android M, permissions are granted at install time, so no runtime check is
        // needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when granted; otherwise asks for it (answered with request code 4000), first telling
     * why when showRationale is set and the user has refused before.
     */
    public static boolean checkLocationPermission(Activity activity, boolean showRationale) {
        if (isLocationPermissionGranted(activity)) {
            return true;
        }
        // The rationale is shown only after an earlier refusal that did not set "don't ask again".
        if (showRationale && activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(activity, "Location is needed to find the stores near you", Toast.LENGTH_LONG).show();
        }
        // Returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult.
        activity.requestPermissions(PERMISSIONS, RequestCodes.PERMISSIONS_REQUEST_LOCATION);
        return false;
    }

    /**
     * Same as the activity form; the fragment gets the answer with request code 5000.
     */
    public static boolean checkLocationPermission(Fragment fragment, boolean showRationale) {
        if (isLocationPermissionGranted(fragment.getActivity())) {
            return true;
        }
        if (showRationale && fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(fragment.getActivity(), "Location is needed to find the stores near you", Toast.LENGTH_LONG).show();
        }
        // Requesting through the fragment sends the answer to the fragment's own
        // onRequestPermissionsResult.
        fragment.requestPermissions(PERMISSIONS, RequestCodes.PERMISSIONS_REQUEST_LOCATION_FEEDBACK);
        return false;
    }

    public static void gotoLocationSetting(Activity activity) {
        // The caller gets control back in onActivityResult and must check isLocationEnabled again
        // itself.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RequestCodes.LOCATION_REQUEST_CODE);
    }

    /**
     * Writes the distance between the two points, e.g. "850 m" or "2.4 km"; clears the text while
     * either point is unknown.
     */
    public static void calculateDistance(Location from, Location to, TextView target) {
        String distance = "";
        try {
            if (from != null && to != null) {
                float[] results = new float[1];
                // distanceBetween writes the distance in metres into results[0]; a null or
                // non-numeric coordinate throws and is caught below.
                android.location.Location.distanceBetween(Double.parseDouble(from.getLatitude()), Double.parseDouble(from.getLongitude()),
                        Double.parseDouble(to.getLatitude()), Double.parseDouble(to.getLongitude()), results);
                // The test uses the unrounded metres, so 849.6 gives "850 m", 2400 gives "2.4 km",
                // and 999.6 gives "1000 m". Locale.US keeps the decimal point a dot.
                distance = results[0] < 1000 ? Math.round(results[0]) + " m" : String.format(Locale.US, "%.1f km", results[0] / 1000);
            }
        } catch (RuntimeException e) {
            // missing or unreadable coordinates leave the text empty
        }
        // The text is set on every call, so an unknown point clears a value shown earlier.
        target.setText(distance);
    }
}
