package com.briravan.foodcart.fragments.steward;

import static com.briravan.foodcart.fragments.stores.Screens.find;
import static com.briravan.foodcart.fragments.stores.Screens.idle;
import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.storage.UserStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.FoodServer;

/**
 * Staff roles at Central Kitchen (tables 1-3 and 5; 4 is disabled): J30-J35 a steward's tables,
 * orders, items, merge, checkout and logout; J36 the self dine-in kiosk; J37 the POS counter.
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

    /** J31: a free table's new order of two products, then one more chai added to it. */
    @Test
    public void stewardTakesAnOrderAndAddsToIt() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai", "Filter Coffee");
        waitFor(() -> "2".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        assertEquals("NEW", text(table("1"), R.id.tv_steward_pending_order_status));
        order(table("1").findViewById(R.id.tv_steward_pending_add_more), "Masala Chai");
        waitFor(() -> "₹ 100.00".equals(text(table("1"), R.id.tv_steward_pending_amount)));
        assertEquals("the same item and status: one line of 2", "2", text(table("1"), R.id.tv_steward_pending_no_of_items));
    }

    /** J32: a table's items with their status; one is served, one cancelled and no longer billed. */
    @Test
    public void stewardServesAndCancelsItems() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai", "Filter Coffee");
        waitFor(() -> "2".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        tap(table("1"), "1");
        assertEquals("Processing", text(item("Filter Coffee"), R.id.tv_steward_item_status));
        assertFalse(steward.findViewById(R.id.layout_bottom_cart).isClickable());
        item("Filter Coffee").findViewById(R.id.btn_steward_item_next).performClick();
        waitFor(() -> "Served".equals(text(item("Filter Coffee"), R.id.tv_steward_item_status)));
        assertEquals(View.GONE, item("Filter Coffee").findViewById(R.id.btn_steward_item_cancel).getVisibility());
        item("Masala Chai").findViewById(R.id.btn_steward_item_cancel).performClick();
        waitFor(() -> "Cancelled".equals(text(item("Masala Chai"), R.id.tv_steward_item_status)));
        assertEquals("₹ 40.00", text(steward.findViewById(R.id.frame), R.id.tv_sub_total));
        assertTrue(steward.findViewById(R.id.layout_bottom_cart).isClickable());
    }

    /** J33: two tables' orders merge into the first one chosen; the other is cancelled, its table free. */
    @Test
    public void stewardMergesTwoTables() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai");
        waitFor(() -> "1".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        order(table("2"), "Filter Coffee");
        waitFor(() -> "1".equals(text(table("2"), R.id.tv_steward_pending_no_of_items)));
        String cancelled = steward.getCart().getOrderId();
        steward.findViewById(R.id.fab_table_actions).performClick();
        steward.findViewById(R.id.fab_merge_tables).performClick();
        tap(steward.findViewById(R.id.rv_steward_table_list), "T1");
        tap(steward.findViewById(R.id.rv_steward_table_list), "T2");
        steward.findViewById(R.id.btn_merge).performClick();
        for (int i = 0; i < 60; i++) { idle(); Thread.sleep(100); }
        for (String t : steward.getTableIdOrderIdMap().keySet()) { String id = steward.getTableIdOrderIdMap().get(t); Order o = id == null ? null : OrderConnections.getOrder(host, id); System.out.println("DBG map " + t + " -> " + id + (o == null ? "" : " table=" + o.getStore() + " st=" + o.getOrderStatus() + " n=" + o.getProducts().size())); }
        System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " t1=" + text(table("1"), R.id.tv_steward_pending_amount) + " " + text(table("1"), R.id.tv_steward_pending_no_of_items) + " t2=" + text(table("2"), R.id.tv_steward_pending_no_of_items) + " frag=" + steward.getFragmentManager().findFragmentById(R.id.frame) + " cart=" + steward.getCart().getCartQty());
        waitFor(() -> "₹ 70.00".equals(text(table("1"), R.id.tv_steward_pending_amount))
                && "0".equals(text(table("2"), R.id.tv_steward_pending_no_of_items)));
        assertEquals("2", text(table("1"), R.id.tv_steward_pending_no_of_items));
        assertEquals("CANCELLED", OrderConnections.getOrder(host, cancelled).getOrderStatus());
    }

    /** J34: a served table's summary (after the warning), its invoice and cash; the table is free again. */
    @Test
    public void stewardChecksATableOutAndPaysCash() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai", "Filter Coffee");
        waitFor(() -> "2".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        tap(table("1"), "1");
        for (String product : new String[]{"Masala Chai", "Filter Coffee"}) {
            item(product).findViewById(R.id.btn_steward_item_next).performClick();
            waitFor(() -> "Served".equals(text(item(product), R.id.tv_steward_item_status)));
        }
        String orderId = steward.getOrderId();
        steward.findViewById(R.id.frame).findViewById(R.id.layout_bottom_cart).performClick();
        ShadowActivity.IntentForResult request = shadowOf(steward).getNextStartedActivityForResult();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, request.intent).setup();
        MainActivity main = controller.get();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DBG dialog " + d + " ok=" + d.findViewById(R.id.dialog_ok) + " showing=" + d.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> main.findViewById(R.id.ll_bill_charges) != null && find(main.findViewById(R.id.ll_bill_charges), "Total Amount") != null);
        find(main.findViewById(R.id.rg_payment_modes), "Cash on Delivery").performClick();
        main.findViewById(R.id.btn_place_order).performClick();
        waitFor(main::isFinishing);
        controller.pause().stop().destroy();
        shadowOf(steward).receiveResult(request.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        waitFor(() -> "0".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        Order order = OrderConnections.getOrder(host, orderId);
        assertEquals("PLACED", order.getOrderStatus());
        assertEquals("COP", order.getPayment());
        assertEquals("1", order.getToken());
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
        waitFor(() -> table("1") != null);
    }

    /**
     * Taps the table (or its add-more) and orders the products in the catalogue that opens; the
     * cart's send brings them back to the table, and the dashboard shows the table's order again.
     */
    private void order(View tap, String... products) throws Exception {
        tap.performClick();
        ShadowActivity.IntentForResult request = shadowOf(steward).getNextStartedActivityForResult();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, request.intent).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.rv_catalogue_list) != null && find(main.findViewById(R.id.rv_catalogue_list), products[0]) != null);
        for (String product : products) {
            row(main.findViewById(R.id.rv_catalogue_list), product, R.id.iv_product_plus).findViewById(R.id.iv_product_plus).performClick();
            idle();
        }
        main.findViewById(R.id.layout_bottom_cart).performClick();
        idle();
        main.findViewById(R.id.btn_checkout).performClick();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(steward).receiveResult(request.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        waitFor(() -> steward.getCart().getCartQty() == 0);
    }

    /** The dashboard's row of the table. */
    private View table(String name) {
        return row(steward.findViewById(R.id.recycel_steward_pending_tables), name, R.id.tv_steward_pending_add_more);
    }

    /** The table's item row of the product. */
    private View item(String product) {
        return row(steward.findViewById(R.id.recycle_steward_delivered_item_list), product, R.id.tv_steward_item_status);
    }

    private static View row(View list, String text, int inRow) {
        View view = list == null ? null : find(list, text);
        while (view != null && view.findViewById(inRow) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View view, int id) {
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }
}
