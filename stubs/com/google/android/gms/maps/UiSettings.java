// Stand-in for Google Play services' UiSettings, not the real library: it keeps the setting.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
