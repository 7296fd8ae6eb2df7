/*
 * Walks the delivery-address screens against the reset test server, using the Screens helper to
 * launch MainActivity, choose a store, order type and locality, find views by their text and wait.
 * A test signs in by storing a customer, then opens AddressActivity either from the order
 * summary's address or directly. It fills the new-address fields and reads the result through
 * chosen, which waits for the screen to finish and hands its result intent back to MainActivity.
 * openAddresses only peeks at the started intent so that chosen can take it later, so
 * openAddresses must run before chosen.
 */
package com.briravan.foodcart.fragments.catelog;

import static com.briravan.foodcart.fragments.stores.Screens.find;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravan.foodcart.AddressActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.AddressListAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.UserSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.UserStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.FoodServer;

/**
 * J16 delivery addresses: from the order summary a customer adds one, then picks it from the list
 * the server gives back, and orders with it; the checks of the address screens and the geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private Screens screens;

    @Before
    public void setUp() throws Exception {
        FoodServer.ensureStarted();
        FoodServer.reset();
        // No user is stored at the start; signIn puts one back only where a test needs it.
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
        screens = Screens.launch();
    }

    /**
     * Stores customer U100 directly, without going through the sign-in screens; without a stored
     * user the address screen finishes at once.
     */
    private void signIn() {
        User user = new User();
        user.setUserAccountId("U100");
        user.setUserRole("CUSTOMER");
        UserStorage.putUser(screens.main, user);
    }

    @Test
    public void addPickAndOrderWithADeliveryAddress() throws Exception {
        screens.choose("Central Kitchen", "Home Delivery", "Domlur", false);
        screens.home();
        signIn();
        // find returns the view showing the product's name; the plus button lies in one of its
        // ancestors, so the loop climbs until an ancestor holds it.
        View plus = find(screens.main.findViewById(R.id.rv_catalogue_list), "Veg Biryani");
        while (plus.findViewById(R.id.iv_product_plus) == null) {
            plus = (View) plus.getParent();
        }
        // Two taps put two Veg Biryani in the cart before checkout.
        plus.findViewById(R.id.iv_product_plus).performClick();
        plus.findViewById(R.id.iv_product_plus).performClick();
        Screens.idle();
        screens.main.findViewById(R.id.layout_bottom_cart).performClick();
        Screens.idle();
        screens.main.findViewById(R.id.btn_checkout).performClick();
        // The summary is built only after the checkout request returns, so the test waits for its
        // address view.
        waitFor(() -> screens.main.findViewById(R.id.tv_summary_address) != null);

        AddressActivity address = openAddresses();
        address.findViewById(R.id.cv_add_new_address).performClick();
        // The new-address form comes prefilled with the chosen locality and its city.
        assertEquals("Domlur", field(address, R.id.dialog_address_locality));
        assertEquals("Bengaluru", field(address, R.id.dialog_address_city));
        fill(address, "7, Old Airport Road", "Flat 2", "560071");
        address.findViewById(R.id.continue_btn).performClick();
        // A1001 is the id the reset server gives to the first saved address.
        assertEquals("A1001", chosen(address));

        // The next start has no cached list: the saved address comes back from the server.
        UserSingleton.initInstance();
        address = openAddresses();
        ViewGroup rows = address.findViewById(R.id.rv_address_list);
        assertEquals(1, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_address)).getText().toString().startsWith("7, Old Airport Road, Flat 2, \nDomlur"));
        rows.getChildAt(0).performClick();
        address.findViewById(R.id.continue_btn).performClick();
        assertEquals("A1001", chosen(address));

        // The summary joins the lines and the locality with commas on a single line, unlike the
        // row.
        assertEquals("7, Old Airport Road, Flat 2, Domlur", Screens.text(screens.main, R.id.tv_summary_address));
        find(screens.main.findViewById(R.id.rg_payment_modes), "Cash on Delivery").performClick();
        screens.main.findViewById(R.id.btn_place_order).performClick();
        // Placing the order starts the orders screen once the server answers.
        waitFor(() -> shadowOf(screens.main).peekNextStartedActivity() != null);
        assertEquals(OrdersActivity.class.getName(), shadowOf(screens.main).getNextStartedActivity().getComponent().getClassName());
    }

    /** At a store with a delivery platform (Airport Express, VDELIVER), for Yelahanka. */
    @Test
    public void addressChecks() throws Exception {
        screens.choose("Airport Express", "Home Delivery", "Yelahanka", false);
        Intent intent = new Intent(screens.main, AddressActivity.class);
        // Built with no signed-in user, so it finishes at once with RESULT_CANCELED.
        Activity nobody = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        assertTrue("no user, back", nobody.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nobody).getResultCode());

        signIn();
        List<AddressLog> saved = new ArrayList<>();
        // Two saved addresses in localities 31 and 32; only the row for 32 is expected to appear,
        // found by its text.
        for (long locationId : new long[]{31, 32}) {
            AddressLog log = new AddressLog();
            log.setAddressLine1("Line " + locationId);
            log.setLocationId(locationId);
            saved.add(log);
        }
        // Set straight into the user singleton, so the screen uses this list; the new address is
        // later appended to this same list.
        UserSingleton.getUserSingleton(screens.main).setAddressList(saved);
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        ViewGroup rows = address.findViewById(R.id.rv_address_list);
        assertEquals("Devanahalli's hidden", 1, rows.getChildCount());
        assertTrue(find(rows, "Line 32.") != null);
        address.findViewById(R.id.continue_btn).performClick();
        // Continuing with no row picked only shows a warning.
        assertEquals("Please select delivery address", ShadowToast.getTextOfLatestToast());

        address.findViewById(R.id.cv_add_new_address).performClick();
        fill(address, "7, Bellary Road", "", "560064");
        address.findViewById(R.id.continue_btn).performClick();
        assertEquals("Please fill all mandatory(*) fields...", ShadowToast.getTextOfLatestToast());
        fill(address, "7, Nowhere Lane", "Flat 2", "560064");
        address.findViewById(R.id.continue_btn).performClick();
        // A line the geocoder cannot place is refused after the lookup, and the add form stays
        // shown.
        waitFor(() -> "Please enter the address properly, within the location range".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(address.getFragmentManager().findFragmentByTag(AddNewHomeDeliveryAddressFragment.TAG).isVisible());

        fill(address, "7, Bellary Road", "Flat #2 & 3", "560064");
        address.findViewById(R.id.continue_btn).performClick();
        // A one-element array lets the lambda store the fragment it finds; the wait also needs the
        // fragment's map to be set up.
        GetLatLongFromAddressFragment[] map = new GetLatLongFromAddressFragment[1];
        waitFor(() -> (map[0] = (GetLatLongFromAddressFragment) address.getFragmentManager()
                .findFragmentByTag(GetLatLongFromAddressFragment.TAG)) != null && map[0].map != null);
        // The marker and the camera both sit at the geocoded point, 13.1007, 77.5963.
        assertEquals(13.1007, map[0].map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(77.5963, map[0].map.getCameraPosition().target.longitude, 1e-9);
        address.findViewById(R.id.address_map_continue).performClick();
        assertEquals("A1001", chosen(address));
        // The saved address becomes the third entry of the list set above, with its latitude
        // stored as a string.
        assertEquals("13.1007", saved.get(2).getLatitude());
    }

    /** The list opened with a chosen address: tapping another leaves that one alone checked. */
    @Test
    public void oneAddressCheckedAtATime() {
        List<AddressLog> addresses = new ArrayList<>();
        for (String id : new String[]{"A1", "A2"}) {
            AddressLog log = new AddressLog();
            log.setAddressId(id);
            addresses.add(log);
        }
        RecyclerView rows = new RecyclerView(screens.main);
        rows.setLayoutManager(new LinearLayoutManager(screens.main));
        // The adapter starts with A2 checked.
        rows.setAdapter(new AddressListAdapter(addresses, "A2"));
        // Measuring lays out the rows, so getChildAt finds them without the view being attached to
        // a window.
        rows.measure(0, 0);
        // Tapping A1 must uncheck A2, leaving only one radio button on.
        rows.getChildAt(0).performClick();
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.rb_address)).isChecked());
        assertFalse(((RadioButton) rows.getChildAt(1).findViewById(R.id.rb_address)).isChecked());
    }

    /** A kept locality that the store no longer serves: continue repeats that and saves nothing. */
    @Test
    public void noNewAddressWithoutAServiceLocation() throws Exception {
        screens.choose("Central Kitchen", "Home Delivery", "Domlur", false);
        signIn();
        // Locality 999 is not one the store serves, as if it had been kept from an earlier
        // selection.
        CatalogueSingleton.getCatalogueSingleton().setSelectedOrderType(OrderType.HOMEDELIVERY, 999);
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, new Intent(screens.main, AddressActivity.class)).setup().get();
        waitFor(() -> address.findViewById(R.id.rv_address_list).isShown());
        address.findViewById(R.id.cv_add_new_address).performClick();
        fill(address, "7, Old Airport Road", "Flat 2", "560071");
        // Cleared so that the toast read below can only come from this continue.
        ShadowToast.reset();
        address.findViewById(R.id.continue_btn).performClick();
        Screens.idle();
        assertEquals("Unknown issue with store, please choose another store", ShadowToast.getTextOfLatestToast());
        // The screen stays open, leaving the customer to choose again.
        assertFalse(address.isFinishing());
    }

    /** Taps the summary's address; the address screen it starts, with its list loaded. */
    private AddressActivity openAddresses() throws Exception {
        // Peeking leaves the intent queued; chosen takes it later to deliver the result.
        screens.main.findViewById(R.id.tv_summary_address).performClick();
        Intent intent = shadowOf(screens.main).peekNextStartedActivity();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        waitFor(() -> address.findViewById(R.id.rv_address_list).isShown());
        return address;
    }

    /** Waits until the address screen closes, hands its result to the summary; the chosen id. */
    private String chosen(AddressActivity address) throws Exception {
        waitFor(address::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        Intent result = shadowOf(address).getResultIntent();
        Intent request = shadowOf(screens.main).getNextStartedActivity();
        // Skipped when MainActivity started nothing, as when a test builds the screen from its own
        // intent.
        if (request != null) {
            shadowOf(screens.main).receiveResult(request, Activity.RESULT_OK, result);
        }
        // The chosen id is read from the result extra keyed by OrderSummary.ADDRESS_ID.
        return result.getStringExtra(OrderSummary.ADDRESS_ID);
    }

    /**
     * Overwrites all three fields, so a retry replaces any earlier text.
     */
    private static void fill(Activity activity, String line1, String line2, String zip) {
        ((EditText) activity.findViewById(R.id.dialog_address_line_1)).setText(line1);
        ((EditText) activity.findViewById(R.id.dialog_address_line_2)).setText(line2);
        ((EditText) activity.findViewById(R.id.dialog_address_zipcode)).setText(zip);
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
