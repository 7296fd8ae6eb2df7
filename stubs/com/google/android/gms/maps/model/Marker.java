// Stand-in for Google Play services' Marker, not the real library: a marker kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private boolean mInfoWindowShown;

    public Marker(LatLng position, String title) {
        mPosition = position;
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
