// Stand-in for Google Play services' MapsInitializer, not the real library: there is nothing to load,
// so it answers success (ConnectionResult.SUCCESS, 0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
