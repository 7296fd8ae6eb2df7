// Stand-in for Google Play services' GoogleMap, not the real library: it keeps the markers added and the
// camera position; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        mMarkers.add(marker);
        return marker;
    }

    /** Stand-in only (the real map has no such call): the markers added so far, for a test to look at. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void moveCamera(CameraUpdate update) {
        // Zoom is kept as given; the real map clamps it to its zoom range.
        mCameraPosition = update.mCameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Nobody clicks this map, so the listener is never called and need not be kept. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
