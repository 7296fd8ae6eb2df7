/*
 * Checks that fetching the app's details returns both stores and a config object while the stored
 * config version is stale, and only stores once that config is saved. The first call passes the
 * version ConfigStorage holds after a server reset and gets two elements: the store list and a
 * JSONObject. After the test stores that object, the next call with the new version gets a
 * one-element array that still holds three stores.
 */
package com.briravan.foodcart.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.storage.ConfigStorage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.FoodServer;

@RunWith(RobolectricTestRunner.class)
public class AppCacheConnectionsTest {

    @Before
    public void startServer() {
        FoodServer.ensureStarted();
        FoodServer.reset();
    }

    @Test
    public void sendsConfigOnlyUntilTheStoredVersionIsCurrent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Object[] stale = AppCacheConnections.getAllDetailsOfApp(activity, ConfigStorage.getVersion(activity));
        assertEquals(2, stale.length);
        @SuppressWarnings("unchecked")
        List<Store> stores = (List<Store>) stale[0];
        Set<String> services = new HashSet<>();
        for (Store store : stores) {
            services.add(store.getServices());
        }
        assertEquals(3, services.size());
        assertEquals("Central Kitchen", stores.get(0).getName());
        assertEquals(1, stores.get(0).getStoreStatusCode());

        // Saving the returned config is what moves the stored version forward; the second call
        // depends on it.
        ConfigStorage.storeConfig(activity, (JSONObject) stale[1]);
        Object[] current = AppCacheConnections.getAllDetailsOfApp(activity, ConfigStorage.getVersion(activity));
        assertEquals(1, current.length);
        assertTrue(((List<?>) current[0]).size() == 3);
    }
}
