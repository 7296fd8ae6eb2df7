/*
 * Holds one process-wide LocationUtil that is created on the first initialisation and
 * re-initialised on every call; getLocationUtil returns null before then.
 */
package com.briravan.foodcart.app;

import android.content.Context;

import com.briravan.foodcart.util.LocationUtil;

public class LocationSingleton {

    private static LocationUtil locationUtil;

    public static void initLocationSingleton(Context context){
        if(locationUtil == null){
            locationUtil = new LocationUtil(context);
        }
        locationUtil.initializeLocation();
    }

    private LocationSingleton(){
    }

    public static LocationUtil getLocationUtil(){
        return locationUtil;
    }

}
