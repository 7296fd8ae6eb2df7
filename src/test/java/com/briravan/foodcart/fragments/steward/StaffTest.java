package com.briravan.foodcart.fragments.steward;

import static com.briravan.foodcart.fragments.stores.Screens.find;
import static com.briravan.foodcart.fragments.stores.Screens.idle;
import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.storage.UserStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.FoodServer;

/**
 * Staff roles at Central Kitchen (tables T1-T3 and T5; T4 is disabled): J30-J35 a steward's
 * tables, orders, items, merge, checkout and logout; J36 the self dine-in kiosk; J37 the POS
 * counter.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private Activity host;
    private StewardActivity steward;

    @Before
    public void setUp() {
        FoodServer.ensureStarted();
        FoodServer.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** J30: a signed-in steward starts the app, picks the store and sees its tables. */
    @Test
    public void stewardSeesTheStoresTables() throws Exception {
        launchSteward();
        View grid = steward.findViewById(R.id.recycel_steward_pending_tables);
        assertNotNull(find(grid, "1"));
        assertNotNull(find(grid, "5"));
        assertNull("disabled", find(grid, "4"));
    }

    /** Signs the steward in, launches the app and chooses Central Kitchen for the steward's tables. */
    private void launchSteward() throws Exception {
        UserStorage.putUser(host, UserConnections.login(host, "9000000002", "+91", "steward1"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        steward = Robolectric.buildActivity(StewardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(steward).getNextStartedActivity();
        RequirementsActivity requirements = Robolectric.buildActivity(RequirementsActivity.class, request).setup().get();
        tap(requirements.findViewById(R.id.rv_stores_list), "Central Kitchen");
        tap(requirements.findViewById(R.id.rv_order_types), "Steward");
        requirements.findViewById(R.id.btn_delivery_loc_done).performClick();
        shadowOf(steward).receiveResult(request, shadowOf(requirements).getResultCode(), shadowOf(requirements).getResultIntent());
        waitFor(() -> steward.findViewById(R.id.recycel_steward_pending_tables) != null
                && ((ViewGroup) steward.findViewById(R.id.recycel_steward_pending_tables)).getChildCount() > 0);
    }
}
