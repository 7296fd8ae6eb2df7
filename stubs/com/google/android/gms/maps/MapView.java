// Stand-in for Google Play services' MapView, not the real library: it draws no map; it holds one GoogleMap
// (its markers and camera) and hands it to getMapAsync callbacks on the main thread, once created.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private boolean mCreated;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
        for (OnMapReadyCallback callback : mPending) {
            getMapAsync(callback);
        }
        mPending.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here; the real one throws IllegalStateException off the main
        // thread.
        if (!mCreated) {
            mPending.add(callback);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mCreated = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
