/*
 * Sets up the app-wide holders when the process starts, loading the stored configuration first and
 * then the catalogue, cart, user and location holders.
 */
package com.briravan.foodcart.app;

import android.app.Application;

public class VianddApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigSingleton configSingleton = ConfigSingleton.getConfigSingleton();
        configSingleton.initAndGetLocalConfigUtil(this);
        CatalogueSingleton.initCatalogue(this);
        CartSingleton.initInstance();
        UserSingleton.initInstance();
        LocationSingleton.initLocationSingleton(this);
    }
}
