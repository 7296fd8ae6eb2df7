/*
 * Tests the store screens that MainActivity requests on launch, with a fixed GPS fix so distances
 * are stable. These cover store order and details, the map, phone calls, order-type and locality
 * choice saved as default, and the open or closed status. All screens are driven through
 * `Screens`, which builds the splash, MainActivity and RequirementsActivity and passes results
 * between them. Where the expected text depends on the current time, the test computes it with the
 * same timing utility the app uses.
 */
package com.briravan.foodcart.fragments.stores;

import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.text;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.app.LocationSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.fragments.catelog.MainFragment;
import com.briravan.foodcart.storage.CatalogueStorage;
import com.briravan.foodcart.storage.ConfigStorage;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.FoodServer;

/** Stores: J7 pick a store, J8 its details and map, J9 order type and locality, J10 call it; the order-type and open/closed rules. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        FoodServer.ensureStarted();
        FoodServer.reset();
        app = RuntimeEnvironment.getApplication();
        UserStorage.clearUserDetails(app);
        // Location permission lets the store list show distances, and call permission lets the
        // call intent start directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        // Fixes the last known GPS position, so the distances in storeDetailsAndMap are the same
        // on every run.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // one LocationUtil per process: the one an earlier test's application made is dropped
        Field util = LocationSingleton.class.getDeclaredField("locationUtil");
        util.setAccessible(true);
        util.set(null, null);
        // Rebuilt after the reset, so the location helper reads this test's application and its
        // fixed position.
        LocationSingleton.initLocationSingleton(app);
    }

    @Test
    public void pickAStore() throws Exception {
        Screens screens = Screens.launch();
        ViewGroup list = screens.requirements.findViewById(R.id.rv_stores_list);
        // The first row of the list is Central Kitchen, because stores are sorted by priority
        // rather than by name.
        assertEquals("by priority", "Central Kitchen", Screens.find(list.getChildAt(0), "Central Kitchen").getText());
        tap(list, "Airport Express");
        assertEquals("Airport Express", text(screens.requirements, R.id.tv_title));
        // Returns from the store's detail view to the list before picking another store.
        screens.back();
        tap(screens.requirements.findViewById(R.id.rv_stores_list), "Lakeside Cafe");
        // The store is chosen by its shown name, and the selection is checked by its id.
        assertEquals("102", screens.requirements.getSelectedStore().getStoreId());
        assertEquals("Lakeside Cafe", text(screens.requirements, R.id.tv_title));
    }

    @Test
    public void storeDetailsAndMap() throws Exception {
        Screens screens = Screens.launch();
        // Each entry holds a store name, its expected address and its distance from the fixed
        // position.
        for (String[] store : new String[][]{{"Central Kitchen", "12, 100 Feet Road, Indiranagar", "5.1 km"},
                {"Airport Express", "Terminal Road, Devanahalli", "27.9 km"}}) {
            tap(screens.requirements.findViewById(R.id.rv_stores_list), store[0]);
            Store picked = screens.requirements.getSelectedStore();
            assertEquals("Address: " + store[1], text(screens.requirements, R.id.tv_store_address));
            // Timings for today are computed the same way as in the app, so the check does not
            // depend on the day it runs.
            assertEquals("Timings: " + TimeDateDistanceUtil.getStoreTimings(picked.getStoreTimings(), new Date()), text(screens.requirements, R.id.tv_store_timings));
            assertEquals(store[2], text(screens.requirements, R.id.tv_store_distance));
            screens.requirements.findViewById(R.id.iv_store_map_image).performClick();
            Screens.idle();
            NewMapFragment map = (NewMapFragment) screens.requirements.getFragmentManager().findFragmentById(R.id.fl_requirements_frame);
            // The map marker is titled with the store's name, and the camera is centred on the
            // store's latitude.
            assertEquals(store[0], map.map.getMarkers().get(0).getTitle());
            assertEquals(Double.parseDouble(picked.getLatitude()), map.map.getCameraPosition().target.latitude, 1e-9);
            screens.back();
            // Two backs: one closes the map and one closes the store details, leaving the list for
            // the next store.
            screens.back();
        }
    }

    @Test
    public void orderTypeAndLocalityMadeDefaultThenChanged() throws Exception {
        Screens screens = Screens.launch();
        // Picks Home Delivery with locality Yelahanka and ticks make-default.
        screens.choose("Airport Express", "Home Delivery", "Yelahanka", true);
        screens.home();
        assertEquals("Airport Express", text(screens.main, R.id.tv_store_location));
        assertEquals("Home Delivery", text(screens.main, R.id.tv_order_type));
        // Yelahanka's locality id is 32 on the reset server.
        assertEquals(32, screens.main.getSelectedLocalityId());
        // Both the default order type and the store are written asynchronously, so the relaunch
        // waits for storage.
        waitFor(() -> new CatalogueStorage(app).getOrderType("103") == OrderType.HOMEDELIVERY && new CatalogueStorage(app).getStore() != null);

        // the next launch keeps the default and skips the store screens
        CatalogueSingleton.initCatalogue(app);
        // Reinitialising the catalogue and cart singletons stands for a restart that reads only
        // storage.
        CartSingleton.initInstance();
        screens = Screens.launch();
        // With a default kept, the store screens finish on creation and `launch` hands their
        // result back.
        assertTrue(screens.requirements.isFinishing());
        screens.home();
        assertEquals("Airport Express", text(screens.main, R.id.tv_store_location));
        assertEquals(32, screens.main.getSelectedLocalityId());

        screens.main.findViewById(R.id.rl_order_type).performClick();
        // Tapping the order-type bar makes MainActivity request the store screens, which `next`
        // opens.
        screens.next();
        // A null store keeps the current store and only changes the order type.
        screens.choose(null, "Drive Thru", null, false);
        assertEquals("Drive Thru", text(screens.main, R.id.tv_order_type));
        assertEquals(OrderType.DRIVETHRU, screens.main.getSelectedOrderType());
        // After the order type changes, the catalogue home is shown again.
        assertTrue(screens.main.getFragmentManager().findFragmentById(R.id.frame) instanceof MainFragment);
    }

    @Test
    public void callTheStore() throws Exception {
        Screens screens = Screens.launch();
        tap(screens.requirements.findViewById(R.id.rv_stores_list), "Airport Express");
        // Opens the store's list of phone numbers as a dialog.
        screens.requirements.findViewById(R.id.ll_img).performClick();
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(numbers.getWindow().getDecorView(), "+91 80 4000 3031");
        Intent call = shadowOf(screens.requirements).getNextStartedActivity();
        // Because CALL_PHONE is granted, tapping a number starts a direct call intent.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 80 4000 3031", call.getData().toString());
    }

    @Test
    public void orderTypesFollowTheStoreAndTheConfig() throws Exception {
        Screens screens = Screens.launch();
        // The order types come from each store's own settings, listed in their display order.
        assertEquals(Arrays.asList("Dine In", "Table Reservation", "Pick Up", "Home Delivery"), orderTypes(screens, "Central Kitchen"));
        assertEquals(Arrays.asList("Pick Up"), orderTypes(screens, "Lakeside Cafe"));
        // When a store offers only one type it is checked already, and make-default is hidden.
        assertEquals("the only type is forced", View.GONE, screens.requirements.findViewById(R.id.cb_make_default).getVisibility());
        assertTrue(((RadioButton) screens.requirements.findViewById(R.id.rb_order_type)).isChecked());
        assertEquals(Arrays.asList("Dine In", "Bulk Delivery", "Home Delivery", "Drive Thru"), orderTypes(screens, "Airport Express"));

        screens.requirements.findViewById(R.id.btn_delivery_loc_done).performClick();
        // Done with no type chosen is refused with a toast.
        assertEquals("Please select order type", ShadowToast.getTextOfLatestToast());
        tap(screens.requirements.findViewById(R.id.rv_order_types), "Home Delivery");
        // Home Delivery opens the locality dialog; dismissing it leaves no locality chosen.
        ShadowDialog.getLatestDialog().dismiss();
        screens.requirements.findViewById(R.id.btn_delivery_loc_done).performClick();
        assertEquals("Please select delivery location", ShadowToast.getTextOfLatestToast());
        // Both refusals keep the store screens open.
        assertTrue(!screens.requirements.isFinishing());

        JSONObject config = ConfigStorage.getConfig(app);
        // The keys are written as the stored config spells them; "NO" turns these order types off
        // for every store.
        config.getJSONObject("ordertypeconfig").put("home_delivey", "NO").put("dine_in", "NO");
        // The config singleton is rebuilt, since the screens read it rather than storage.
        ConfigSingleton.getConfigSingleton().initConfigUtil(app, config);
        // With home delivery and dine-in turned off, Airport Express keeps only its other two
        // types.
        assertEquals(Arrays.asList("Bulk Delivery", "Drive Thru"), orderTypes(screens, "Airport Express"));
    }

    @Test
    public void closedStoresShowTheirStatus() throws Exception {
        Screens screens = Screens.launch();
        for (String name : new String[]{"Central Kitchen", "Lakeside Cafe", "Airport Express"}) {
            tap(screens.requirements.findViewById(R.id.rv_stores_list), name);
            Store store = screens.requirements.getSelectedStore();
            // One time value is used for both the open and the close lookup, so both are judged at
            // the same moment.
            long now = System.currentTimeMillis();
            boolean open = TimeDateDistanceUtil.isInStoreTimings(TimeDateDistanceUtil.getStoreOpenTimings(store.getStoreTimings(), new Date(now)),
                    TimeDateDistanceUtil.getStoreCloseTimings(store.getStoreTimings(), new Date(now)), now);
            View status = screens.requirements.findViewById(R.id.tv_store_status);
            // The store name serves as the assertion message, so a failure shows which store was
            // wrong.
            assertEquals(name, open ? View.GONE : View.VISIBLE, status.getVisibility());
            // The store's status code is 1 when it is open and 0 when it is closed.
            assertEquals(open ? 1 : 0, store.getStoreStatusCode());
            if (!open) {
                assertEquals("CLOSED", text(screens.requirements, R.id.tv_store_status));
            }
            screens.back();
        }
    }

    /** The order types the store's screen offers, in their order. */
    private static List<String> orderTypes(Screens screens, String store) {
        // If a store's detail view is still showing, go back first so the store list can be
        // tapped.
        if (screens.requirements.getFragmentManager().findFragmentById(R.id.fl_requirements_frame) instanceof PickStoreLocation) {
            screens.back();
        }
        tap(screens.requirements.findViewById(R.id.rv_stores_list), store);
        ViewGroup list = screens.requirements.findViewById(R.id.rv_order_types);
        List<String> types = new ArrayList<>();
        // Reads the type label of every attached row in order, so a type whose row is not drawn
        // would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            types.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_order_type)).getText().toString());
        }
        return types;
    }
}
