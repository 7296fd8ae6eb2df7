/*
 * Drives the staff flows end to end against the local test server, using a bare Activity as the
 * Context for storage and server calls. Each flow starts at SplashActivity and goes to
 * StewardActivity. StewardActivity asks RequirementsActivity for a store, and that result is
 * handed back by hand. Tables open MainActivity for result to order or check out, and its result
 * is fed back the same way. The `steward` field holds the screen the latest launch built, and the
 * `table` and `item` lookups read rows from it. Some tests skip the UI and call the connection
 * classes directly to check the server's table and item rules.
 */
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
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.SplashActivity;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.connections.ConnectionClass;
import com.briravan.foodcart.connections.ConnectionURLs;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.connections.StewardConnections;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.CatalogueStorage;
import com.briravan.foodcart.storage.PrinterStorage;
import com.briravan.foodcart.storage.UserStorage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.FoodServer;

/**
 * Staff roles at Central Kitchen (tables 1-3 and 5; 4 is disabled): J30-J35 a steward's tables,
 * orders, items, merge, checkout and logout; J36 the self dine-in kiosk; J37 the POS counter.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    /**
     * Plain activity used only as a Context for storage and connection calls. It keeps signed-in
     * user data readable after the app screens finish.
     */
    private Activity host;
    /**
     * Set by `launchTables` on every launch. Each test must launch before `table`, `item` or
     * `order` can use it.
     */
    private StewardActivity steward;

    @Before
    public void setUp() {
        // Starts the server once, then resets its data, so every test sees the same stores, tables
        // and order ids however the tests are ordered.
        FoodServer.ensureStarted();
        FoodServer.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test begins signed out. Tests that need staff sign in themselves, through the UI or
        // through `launchSteward`.
        UserStorage.clearUserDetails(host);
    }

    /** J30: a signed-in steward starts the app, picks the store and sees its tables. */
    @Test
    public void stewardSeesTheStoresTables() throws Exception {
        launchSteward();
        // A free table shows a pending count of "0" rather than an empty field.
        assertEquals("0", text(table("1"), R.id.tv_steward_pending_no_of_items));
        assertNotNull(table("5"));
        // Table 4 is disabled, so the dashboard draws no row for it and `table` finds nothing.
        assertNull("disabled", table("4"));
    }

    /** J31: a free table's new order of two products, then one more chai added to it. */
    @Test
    public void stewardTakesAnOrderAndAddsToIt() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai", "Filter Coffee");
        // The count is read from the server's view of the order, so the test polls until the new
        // order comes back.
        waitFor(() -> "2".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        assertEquals("NEW", text(table("1"), R.id.tv_steward_pending_order_status));
        // The add-more control on the same table row opens the catalogue again for the existing
        // order.
        order(table("1").findViewById(R.id.tv_steward_pending_add_more), "Masala Chai");
        // 2 chai at ₹30 plus one coffee at ₹40 gives ₹100, which shows the added chai reached the
        // order.
        waitFor(() -> "₹ 100.00".equals(text(table("1"), R.id.tv_steward_pending_amount)));
        assertEquals("the same item and status: one line of 2", "2", text(table("1"), R.id.tv_steward_pending_no_of_items));
    }

    /** J32: a table's items with their status; one is served, one cancelled and no longer billed. */
    @Test
    public void stewardServesAndCancelsItems() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai", "Filter Coffee");
        waitFor(() -> "2".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        // Taps the table-number text, which opens the table's item list in the steward's frame.
        tap(table("1"), "1");
        assertEquals("Processing", text(item("Filter Coffee"), R.id.tv_steward_item_status));
        // While an item is still processing, the bottom cart cannot be used to check the table
        // out.
        assertFalse(steward.findViewById(R.id.layout_bottom_cart).isClickable());
        // The next-status button moves the coffee from Processing to Served.
        item("Filter Coffee").findViewById(R.id.btn_steward_item_next).performClick();
        waitFor(() -> "Served".equals(text(item("Filter Coffee"), R.id.tv_steward_item_status)));
        // Once an item is served it can no longer be cancelled, so its cancel button is hidden.
        assertEquals(View.GONE, item("Filter Coffee").findViewById(R.id.btn_steward_item_cancel).getVisibility());
        item("Masala Chai").findViewById(R.id.btn_steward_item_cancel).performClick();
        waitFor(() -> "Cancelled".equals(text(item("Masala Chai"), R.id.tv_steward_item_status)));
        // With the ₹30 chai cancelled, only the ₹40 coffee is billed.
        assertEquals("₹ 40.00", text(steward.findViewById(R.id.frame), R.id.tv_sub_total));
        // No item is left processing (one served, one cancelled), so checkout is now possible.
        assertTrue(steward.findViewById(R.id.layout_bottom_cart).isClickable());
    }

    /** J33: two tables' orders merge into the one chosen first (2); the other is cancelled, its table free. */
    @Test
    public void stewardMergesTwoTables() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai");
        waitFor(() -> "1".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        order(table("2"), "Filter Coffee");
        waitFor(() -> "1".equals(text(table("2"), R.id.tv_steward_pending_no_of_items)));
        // Reads T1's order id before the merge, because the merge frees T1 and its map entry
        // changes.
        String cancelled = steward.getTableIdOrderIdMap().get("T1");
        steward.findViewById(R.id.fab_table_actions).performClick();
        steward.findViewById(R.id.fab_merge_tables).performClick();
        // T2 is picked first, so it becomes the table that keeps the merged order.
        tap(steward.findViewById(R.id.rv_steward_table_list), "T2");
        steward.findViewById(R.id.btn_merge).performClick();
        // Merging with only one table picked is refused with a toast, and nothing changes.
        assertEquals("Please select at least two tables to merge", ShadowToast.getTextOfLatestToast());
        tap(steward.findViewById(R.id.rv_steward_table_list), "T1");
        steward.findViewById(R.id.btn_merge).performClick();
        // Waits for both effects of the merge: T2 holds ₹30 + ₹40 = ₹70, and T1 is back to zero
        // items.
        waitFor(() -> "₹ 70.00".equals(text(table("2"), R.id.tv_steward_pending_amount))
                && "0".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        assertEquals("2", text(table("2"), R.id.tv_steward_pending_no_of_items));
        // The server marks the order from the merged-away table as cancelled rather than removing
        // it.
        assertEquals("CANCELLED", OrderConnections.getOrder(host, cancelled).getOrderStatus());
    }

    /**
     * J30: a row's holder recycled, as on scrolling, from a table with a served order (table 1,
     * from another device) to a free table and back shows each table's own status, icon and colour.
     */
    @Test
    public void recycledTableRowsShowTheirOwnTable() throws Exception {
        // Creates T1's order straight on the server, as another device would, so it exists before
        // the dashboard first loads.
        new ConnectionClass().postRequest(host, ConnectionURLs.getInstance(host).getCREATE_MODIFY_ORDER()
                + "U200?storeid=101&ordertype=STEWARD&table=T1", "{\"products\":[{\"productId\":\"P105\",\"qty\":1,"
                + "\"status\":\"PROCESSING\"},{\"productId\":\"P106\",\"qty\":1,\"status\":\"PROCESSING\"}]}");
        // `change` addresses order O5001 at store 101; this test expects that id for the order
        // just posted. Serving its first item gives the table a served state.
        change("O5001-1", "T1", "SERVED");
        launchSteward();
        RecyclerView grid = steward.findViewById(R.id.recycel_steward_pending_tables);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Builds one holder by hand and binds it to different positions, as scrolling would reuse
        // it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        // Binding the free table first, then table 1, then the free table again checks both
        // directions of reuse.
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals("1", text(holder.itemView, R.id.tv_steward_pending_table_no));
        // Table 1's row shows the order-state icon while it holds an order with a served item.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.img_steward_pending_order_state).getVisibility());
        adapter.bindViewHolder(holder, 1);
        // After being rebound to a free table, the holder must clear the status text and
        // background left from table 1.
        assertEquals("", text(holder.itemView, R.id.tv_steward_pending_order_status));
        assertNull(holder.itemView.findViewById(R.id.ll_steward_pending_table_no).getBackground());
    }

    /**
     * J34: a served table's summary (after the warning), its invoice and cash; the table is free
     * again. The cancelled item is not billed, and no discount shows.
     */
    @Test
    public void stewardChecksATableOutAndPaysCash() throws Exception {
        launchSteward();
        order(table("1"), "Masala Chai", "Filter Coffee");
        waitFor(() -> "2".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        tap(table("1"), "1");
        item("Filter Coffee").findViewById(R.id.btn_steward_item_next).performClick();
        waitFor(() -> "Served".equals(text(item("Filter Coffee"), R.id.tv_steward_item_status)));
        item("Masala Chai").findViewById(R.id.btn_steward_item_cancel).performClick();
        waitFor(() -> "Cancelled".equals(text(item("Masala Chai"), R.id.tv_steward_item_status)));
        // Read before checkout, because the table is freed once payment completes.
        String orderId = steward.getOrderId();
        // The bottom cart inside the frame starts MainActivity for result to bill the table.
        steward.findViewById(R.id.frame).findViewById(R.id.layout_bottom_cart).performClick();
        ShadowActivity.IntentForResult request = shadowOf(steward).getNextStartedActivityForResult();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, request.intent).setup();
        MainActivity main = controller.get();
        // Confirms the checkout warning dialog, if it is showing; other dialogs shown earlier are
        // left alone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), "No more items can be added after checkout. Continue?") != null) {
                dialog.findViewById(R.id.dialog_ok).performClick();
            }
        }
        // The bill is loaded asynchronously, so the test waits until the charges list has its
        // total line.
        waitFor(() -> main.findViewById(R.id.ll_bill_charges) != null && find(main.findViewById(R.id.ll_bill_charges), "Total Amount") != null);
        // The cancelled chai line must not appear among the billed items.
        assertNull(find(main.findViewById(R.id.ll_bill_items), "1 x Masala Chai"));
        assertNull(find(main.findViewById(R.id.ll_bill_charges), "Discount"));
        find(main.findViewById(R.id.rg_payment_modes), "Cash on Delivery").performClick();
        main.findViewById(R.id.btn_place_order).performClick();
        waitFor(main::isFinishing);
        controller.pause().stop().destroy();
        // Returns MainActivity's result to the steward screen, as the system would after
        // MainActivity finishes.
        shadowOf(steward).receiveResult(request.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        waitFor(() -> "0".equals(text(table("1"), R.id.tv_steward_pending_no_of_items)));
        Order order = OrderConnections.getOrder(host, orderId);
        assertEquals("PLACED", order.getOrderStatus());
        assertEquals("COP", order.getPayment());
        // The first placed order after the reset gets token "1".
        assertEquals("1", order.getToken());
    }

    /** J30: a steward signing in where a customer chose Lakeside Cafe chooses the steward's store. */
    @Test
    public void stewardSignInDropsTheCustomersStore() throws Exception {
        Screens screens = Screens.launch();
        // A customer's store choice, Lakeside Cafe, is stored before any staff sign-in.
        screens.choose("Lakeside Cafe", "Pick Up", null, false);
        signIn(screens.main, "9000000002", "steward1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Rebuilds the steward screen from the intent the new splash started after sign-in.
        steward = Robolectric.buildActivity(StewardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(steward).getNextStartedActivity();
        // The steward does not inherit the customer's store, so the store screens must be
        // requested again.
        assertNotNull("no store is kept: the store screens open", request);
        RequirementsActivity requirements = Robolectric.buildActivity(RequirementsActivity.class, request).setup().get();
        // The store screens stay open, waiting for a choice, rather than finishing with a kept
        // store.
        assertFalse(requirements.isFinishing());
        assertNotNull(find(requirements.findViewById(R.id.rv_stores_list), "Central Kitchen"));
    }

    /** J35: the steward logs out from the drawer's profile; the server ends the session. */
    @Test
    public void stewardLogsOut() throws Exception {
        launchSteward();
        // The drawer header opens the account screen for result; it serves here as the settings
        // screen with logout.
        steward.findViewById(R.id.tv_navigation_header).performClick();
        ShadowActivity.IntentForResult request = shadowOf(steward).getNextStartedActivityForResult();
        LoginActivity settings = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        waitFor(settings::isFinishing);
        // Passes the logout result back; the steward screen reacts by finishing.
        shadowOf(steward).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(steward.isFinishing());
        // Logout also clears the stored user, read back through the host context.
        assertNull(UserStorage.getUser(host));
    }

    /** J35: a logout that the server refuses (an account it no longer knows) closes its dialog; the steward stays. */
    @Test
    public void refusedLogoutClosesItsDialog() throws Exception {
        launchSteward();
        User gone = UserStorage.getUser(host);
        // Replaces the stored account id with one the server does not know, so the logout call
        // fails.
        gone.setUserAccountId("U999");
        UserStorage.putUser(host, gone);
        steward.findViewById(R.id.tv_navigation_header).performClick();
        LoginActivity settings = Robolectric.buildActivity(LoginActivity.class, shadowOf(steward).getNextStartedActivityForResult().intent).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Captured right after the click, while the logout progress dialog is still the latest
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failure must both show the server's message and dismiss the progress dialog.
        waitFor(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
        assertFalse(settings.isFinishing());
    }

    /**
     * J36: the kiosk signs in where a customer chose Lakeside Cafe, picks its store once, as
     * "Self Dine In", and reaches table 5; a restart goes straight there; it orders and sees its items.
     */
    @Test
    public void selfDineInKioskOrdersAndSeesItsItems() throws Exception {
        Screens screens = Screens.launch();
        screens.choose("Lakeside Cafe", "Pick Up", null, false);
        signIn(screens.main, "9000000003", "kiosk123");
        // The first launch picks Central Kitchen with the "Self Dine In" type.
        launchTables("Self Dine In");
        waitFor(() -> "Start order".equals(text(steward.findViewById(R.id.frame), R.id.btn_self_order)));
        // The chosen store is saved asynchronously; reloading the catalogue before it is saved
        // would lose it.
        waitFor(() -> new CatalogueStorage(host).getStore() != null);
        // Reinitialising the catalogue singleton from storage stands for an app restart.
        CatalogueSingleton.initCatalogue(host.getApplication());
        // A null order type asserts that the store screens finish at once with the kept store.
        launchTables(null);
        waitFor(() -> "Start order".equals(text(steward.findViewById(R.id.frame), R.id.btn_self_order)));
        // The kiosk is tied to table 5 and shows it without a table list.
        assertEquals("5", text(steward.findViewById(R.id.frame), R.id.tv_self_table_no));
        order(steward.findViewById(R.id.btn_self_order), "Masala Chai");
        // After ordering, the button label changes from "Start order" to "Add items".
        waitFor(() -> "Add items".equals(text(steward.findViewById(R.id.frame), R.id.btn_self_order)));
        // "View items" opens the same item list the steward uses, titled by the kiosk's table.
        tap(steward.findViewById(R.id.frame), "View items");
        assertEquals("Processing", text(item("Masala Chai"), R.id.tv_steward_item_status));
        assertEquals("Table 5", text(steward.findViewById(R.id.frame), R.id.tv_title));
    }

    /**
     * J37: the counter (POS) signs in where a customer chose Lakeside Cafe, picks its own store
     * once, as the counter; a restart orders there and takes cash; the invoice shows it.
     */
    @Test
    public void posCounterOrdersAndPaysCash() throws Exception {
        Screens screens = Screens.launch();
        screens.choose("Lakeside Cafe", "Pick Up", null, false);
        // Signing in finishes MainActivity, so the next steps launch the app again.
        signIn(screens.main, "9000000004", "counter1");
        screens = Screens.launch();
        screens.choose("Central Kitchen", "Counter", null, false);
        // The "Counter" order type maps to OrderType.POS.
        assertEquals(OrderType.POS, screens.main.getSelectedOrderType());
        waitFor(() -> new CatalogueStorage(host).getStore() != null);
        CatalogueSingleton.initCatalogue(host.getApplication());
        screens = Screens.launch();
        // On the third launch MainActivity requests no store screens at all, because its store is
        // kept.
        assertNull("the kept store", screens.requirements);
        MainActivity main = screens.main;
        waitFor(() -> main.findViewById(R.id.rv_catalogue_list) != null && find(main.findViewById(R.id.rv_catalogue_list), "Masala Chai") != null);
        row(main.findViewById(R.id.rv_catalogue_list), "Masala Chai", R.id.iv_product_plus).findViewById(R.id.iv_product_plus).performClick();
        main.findViewById(R.id.layout_bottom_cart).performClick();
        // Lets the cart screen settle before checkout is tapped.
        idle();
        main.findViewById(R.id.btn_checkout).performClick();
        waitFor(() -> main.findViewById(R.id.ll_bill_charges) != null && find(main.findViewById(R.id.ll_bill_charges), "Total Amount") != null);
        find(main.findViewById(R.id.rg_payment_modes), "Cash on Delivery").performClick();
        main.findViewById(R.id.btn_place_order).performClick();
        // Placing a counter order opens the invoice screen instead of returning a result.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity invoice = Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> invoice.findViewById(R.id.tv_invoice_details) != null && invoice.findViewById(R.id.tv_invoice_details).isShown());
        assertTrue(text(invoice.getWindow().getDecorView(), R.id.tv_invoice_details).contains("Order Type: Counter"));
        // "Cash on Delivery" is stored as payment "COP". O5001 is the only order placed since the
        // reset.
        assertEquals("COP", OrderConnections.getOrder(host, "O5001").getPayment());
    }

    /**
     * The server's table and item rules: the kiosk sees only its table, a customer none; an item
     * moves to the next status, or to cancelled until it is served, at its own table only; the
     * order's dine-in status follows its items, a cancelled item is not billed, and the invoice
     * makes it PAYMENTPENDING.
     */
    @Test
    public void tableAndItemStatusRules() throws Exception {
        // Creates T1's order with two processing items directly on the server.
        new ConnectionClass().postRequest(host, ConnectionURLs.getInstance(host).getCREATE_MODIFY_ORDER()
                + "U200?storeid=101&ordertype=STEWARD&table=T1", "{\"products\":[{\"productId\":\"P105\",\"qty\":1,"
                + "\"status\":\"PROCESSING\"},{\"productId\":\"P106\",\"qty\":1,\"status\":\"PROCESSING\"}]}");
        // Asks for user U300's table list at store 101. The test expects only table T5 in it.
        Map<TableDineIn, OrderDineIn> kiosk = StewardConnections.getStewardProcessesOrdersList(host, "U300", "101");
        assertEquals("T5", kiosk.keySet().iterator().next().getTableId());
        assertEquals(1, kiosk.size());
        // U100 gets an empty table list.
        assertTrue(StewardConnections.getStewardProcessesOrdersList(host, "U100", "101").isEmpty());
        // An order whose items are all still processing has order status NEW.
        assertEquals("NEW", orderAt("T1").getOrderStatus());

        // The item exists on T1, so addressing it through T2 is refused with null.
        assertNull("another table", change("O5001-1", "T2", "SERVED"));
        // Serving one of two items moves the order to PROCESSING.
        assertEquals("PROCESSING", change("O5001-1", "T1", "SERVED").getOrderStatus());
        // A served item cannot be cancelled; the server returns null.
        assertNull("served", change("O5001-1", "T1", "CANCELITEM"));
        Order order = change("O5001-2", "T1", "CANCELITEM");
        // Cancelling the last processing item, with the other already served, moves the order to
        // INPROGRESS.
        assertEquals("INPROGRESS", order.getOrderStatus());
        // Only the served ₹30 chai stays in the subtotal; the cancelled item's price is dropped.
        assertEquals("the chai alone", 30, order.getSubTotal(), 0.001);
        assertTrue(new StewardConnections().generateInvoiceConnections(host, "O5001", "U200"));
        // Generating the invoice moves the table's order to PAYMENTPENDING.
        assertEquals("PAYMENTPENDING", orderAt("T1").getOrderStatus());
    }

    /** The counter's receipt printer, once forgotten, is no longer offered. */
    @Test
    public void forgottenPrinterIsGone() {
        PrinterStorage.storePrinterDetails(host, "TM-T82", "TCP:192.168.1.50");
        assertEquals("TM-T82", PrinterStorage.getPrinterDetails(host)[0]);
        // Storing null name and address clears the entry, so the getter returns null instead of an
        // array.
        PrinterStorage.storePrinterDetails(host, null, null);
        assertNull(PrinterStorage.getPrinterDetails(host));
    }

    /**
     * Fixes order O5001, store 101 and user U200 so each test names only the item, table and new
     * status. Returns null when the server refuses the change.
     */
    private Order change(String itemId, String tableId, String status) {
        return StewardConnections.postChangeProductStatus(host, "O5001", itemId, "101", "U200", tableId, status);
    }

    /**
     * Scans U200's table-to-order map for the table id, returning null if the table is absent.
     */
    private OrderDineIn orderAt(String tableId) {
        for (Map.Entry<TableDineIn, OrderDineIn> entry : StewardConnections.getStewardProcessesOrdersList(host, "U200", "101").entrySet()) {
            if (entry.getKey().getTableId().equals(tableId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Signs in from the drawer's header; MainActivity takes the login and starts again. */
    private static void signIn(MainActivity main, String mobileNo, String password) throws Exception {
        // Opening login from the drawer header depends on the app's signed-out state, which setUp
        // ensures.
        main.findViewById(R.id.tv_navigation_header).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((TextView) login.findViewById(R.id.tv_mobile_no)).setText(mobileNo);
        ((TextView) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // Hands back the login result. MainActivity then finishes and starts the splash again.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Clears the recorded splash start so later peeks on this MainActivity do not see it.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Signs the steward in, launches the app and chooses Central Kitchen for the steward's tables. */
    private void launchSteward() throws Exception {
        // Logs in through the connection class rather than the UI and stores the user, as a
        // completed sign-in would.
        UserStorage.putUser(host, UserConnections.login(host, "9000000002", "+91", "steward1"));
        launchTables("Steward");
        // The dashboard loads tables from the server, so this waits until table 1 has a row.
        waitFor(() -> table("1") != null);
    }

    /**
     * Launches the app for the signed-in staff user. The tables screen asks for the store screens;
     * with an order type, Central Kitchen is chosen there, else the kept store must end them at once.
     */
    private void launchTables(String orderType) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash routes a staff user to StewardActivity; the test builds it from that exact
        // intent.
        steward = Robolectric.buildActivity(StewardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(steward).getNextStartedActivity();
        // The steward screen always requests the store screens first, so `request` is expected
        // non-null here.
        RequirementsActivity requirements = Robolectric.buildActivity(RequirementsActivity.class, request).setup().get();
        if (orderType == null) {
            // With no order type given, a kept store must let the store screens finish on
            // creation.
            assertTrue("the kept store", requirements.isFinishing());
        } else {
            tap(requirements.findViewById(R.id.rv_stores_list), "Central Kitchen");
            tap(requirements.findViewById(R.id.rv_order_types), orderType);
            requirements.findViewById(R.id.btn_delivery_loc_done).performClick();
        }
        // The result is forwarded in both branches so the steward screen learns the store either
        // way.
        shadowOf(steward).receiveResult(request, shadowOf(requirements).getResultCode(), shadowOf(requirements).getResultIntent());
    }

    /**
     * Taps the table (or its add-more) and orders the products in the catalogue that opens; the
     * cart's send brings them back to the table, and the dashboard shows the table's order again.
     */
    private void order(View tap, String... products) throws Exception {
        tap.performClick();
        // The table tap starts the catalogue for result from the steward screen.
        ShadowActivity.IntentForResult request = shadowOf(steward).getNextStartedActivityForResult();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, request.intent).setup();
        MainActivity main = controller.get();
        // Waiting for the first product's row means the catalogue has loaded; the other products
        // are assumed to be in the same list.
        waitFor(() -> main.findViewById(R.id.rv_catalogue_list) != null && find(main.findViewById(R.id.rv_catalogue_list), products[0]) != null);
        for (String product : products) {
            row(main.findViewById(R.id.rv_catalogue_list), product, R.id.iv_product_plus).findViewById(R.id.iv_product_plus).performClick();
            // Each plus tap updates the cart on the main looper, so the looper is run before the
            // next tap.
            idle();
        }
        main.findViewById(R.id.layout_bottom_cart).performClick();
        idle();
        // In the steward flow checkout sends the cart back and finishes at once instead of opening
        // a bill, which the next line asserts.
        main.findViewById(R.id.btn_checkout).performClick();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(steward).receiveResult(request.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        // The steward screen empties its cart once it has sent the order, which marks the round
        // trip as done.
        waitFor(() -> steward.getCart().getCartQty() == 0);
    }

    /** The dashboard's row of the table. */
    private View table(String name) {
        ViewGroup grid = steward.findViewById(R.id.recycel_steward_pending_tables);
        // Only rows currently attached to the grid are checked; a missing grid, or a table with no
        // drawn row, gives null.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.tv_steward_pending_table_no))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The table's item row of the product. */
    private View item(String product) {
        // Finds the product's text in the item list and climbs up to the row that also holds a
        // status field.
        return row(steward.findViewById(R.id.recycle_steward_delivered_item_list), product, R.id.tv_steward_item_status);
    }

    /**
     * Starts from the shown text view matching `text` and climbs parents until one contains the
     * `inRow` id. Gives null when the list, the text or such a parent is missing.
     */
    private static View row(View list, String text, int inRow) {
        View view = list == null ? null : find(list, text);
        while (view != null && view.findViewById(inRow) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Gives null instead of throwing when the view or the id is missing, so `waitFor` conditions
     * can poll before rows exist.
     */
    private static String text(View view, int id) {
        View found = view == null ? null : view.findViewById(id);
        return found == null ? null : ((TextView) found).getText().toString();
    }
}
