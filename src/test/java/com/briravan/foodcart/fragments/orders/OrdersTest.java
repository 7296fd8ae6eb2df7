/*
 * Checks the orders screens that MainActivity's navigation drawer opens, under Robolectric and
 * against a FoodServer reset before each test. setUp launches the app through Screens, picks a
 * store and pickup, and signs in customer U100 through UserStorage. Each test creates its orders
 * directly through CheckoutConnections and OrderConnections, not through the UI. It then taps a
 * drawer item with open and reads row texts with text. The orders have to exist before the drawer
 * item is tapped, and waitFor then polls until the RecyclerView shows them.
 */
package com.briravan.foodcart.fragments.orders;

import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.connections.checkout.CheckoutConnections;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.FeedBack;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.UserStorage;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.FoodServer;

/**
 * A signed-in customer's orders at Central Kitchen: J19 the current orders tab from the drawer, cancelling
 * one, and an invoice; J20 feedback on an order from the drawer's feedback item.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // ensureStarted keeps one server for the run, and reset gives every test the same starting
        // data. The fixed order numbers asserted in ordersFromTheDrawerAndAnInvoice depend on that
        // reset.
        FoodServer.ensureStarted();
        FoodServer.reset();
        // UserStorage keeps the user in a static field, which outlives an earlier test.
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
        // The screens reach the main activity before a user is stored, so the launch runs with no
        // one signed in, because of the clear above.
        Screens screens = Screens.launch();
        screens.choose("Central Kitchen", "Pick Up", null, false);
        screens.home();
        main = screens.main;
        User user = new User();
        user.setUserAccountId("U100");
        user.setUserRole("CUSTOMER");
        UserStorage.putUser(main, user);
    }

    /** Checks out and places, paid in cash, an order of the product. */
    private String order(String productId, int qty) {
        // The cart belongs to the activity, so anything left in it would go into this order. Each
        // unit is added by its own call, so qty 2 makes two calls.
        CartSingleton cart = main.getCart();
        for (int i = 0; i < qty; i++) {
            cart.addProductToCart(productId, new HashSet<String>(), "", "PROCESSING");
        }
        // Checks out for user U100 at store 101 as a pickup and takes the new id from the returned
        // map under ORDERID.
        String orderId = CheckoutConnections.createOrder(main, cart, "U100", "101", OrderType.PICKUP, 0,
                System.currentTimeMillis(), -1, "null", new HashSet<String>()).get(CheckoutConnections.ORDERID);
        // The order is only placed here, paid in cash (COP). A false answer fails the test at once
        // rather than leaving an unplaced order.
        assertTrue(OrderConnections.placeOrder(main, orderId, "U100", "{}", PaymentModes.COP, "null"));
        // Emptying the cart keeps this order's products out of the next call's order.
        cart.clearCart();
        return orderId;
    }

    @Test
    public void ordersFromTheDrawerAndAnInvoice() throws Exception {
        // Two placed orders, the Veg Biryani pair first. The list shows the newest one (P105) at
        // the top.
        order("P104", 2);
        order("P105", 1);
        OrdersActivity orders = open("My Orders & Reservations");
        RecyclerView list = orders.findViewById(R.id.recycle_order_history);
        waitFor(() -> list.getChildCount() == 2);
        View newest = list.getChildAt(0);
        assertEquals("Order #O5002", text(newest, R.id.tv_order_id));
        // One P105 at 30 plus 5% tax is 31.50, which the row shows rounded to 32.00.
        assertEquals("30 and 5% tax, rounded", "₹ 32.00", text(newest, R.id.tv_order_total));
        assertEquals("PLACED", text(list.getChildAt(1), R.id.tv_order_status));
        assertEquals("₹ 420.00", text(list.getChildAt(1), R.id.tv_order_total));

        // Tapping cancel asks for confirmation; the positive button of the latest AlertDialog
        // confirms it.
        newest.findViewById(R.id.tv_order_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Cancelled".equals(text(list.getChildAt(0), R.id.tv_order_status)));
        // Once cancelled, the row hides its cancel control (GONE, not just disabled).
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_order_cancel).getVisibility());

        // Tapping the older order's row starts another OrdersActivity, which is built from the
        // intent the list screen started and shows the invoice.
        list.getChildAt(1).performClick();
        OrdersActivity invoice = Robolectric.buildActivity(OrdersActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        waitFor(() -> invoice.findViewById(R.id.ll_invoice).isShown());
        assertEquals("Order #O5001", ((TextView) invoice.findViewById(R.id.tv_invoice_order_id)).getText().toString());
        assertTrue(((TextView) invoice.findViewById(R.id.tv_invoice_details)).getText().toString().startsWith("Token: 1\n"));
        // The bill lists the two units of P104 as one line, "2 x Veg Biryani".
        assertTrue(Screens.find(invoice.findViewById(R.id.ll_bill_items), "2 x Veg Biryani") != null);
        // A second visit from the drawer builds a fresh list. The cancelled order no longer counts
        // as current, so one of the two rows is left.
        RecyclerView current = open("My Orders & Reservations").findViewById(R.id.recycle_order_history);
        waitFor(() -> current.getChildCount() > 0);
        assertEquals("the current orders only", 1, current.getChildCount());
    }

    @Test
    public void feedbackOnAnOrder() throws Exception {
        String orderId = order("P104", 2);
        OrdersActivity orders = open("Feedback");
        RecyclerView list = orders.findViewById(R.id.recycle_order_history);
        waitFor(() -> list.getChildCount() == 1);
        // The feedback control opens a dialog, which the latest-dialog shadow finds.
        list.getChildAt(0).findViewById(R.id.tv_order_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.app_rating_bar)).setRating(4);
        ((RatingBar) dialog.findViewById(R.id.food_rating_bar)).setRating(2);
        ((RatingBar) dialog.findViewById(R.id.service_rating_bar)).setRating(5);
        // With ratings 4, 2 and 5 and no comment, OK is refused: a toast asks what went wrong and
        // the dialog stays open.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("a low rating needs a comment", "Please tell us what went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_feedback_comment)).setText("Too spicy");
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "Feedback submitted!".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the feedback on the order itself, so it is read back from there.
        FeedBack kept = OrderConnections.getOrder(main, orderId).getComment();
        assertEquals(2, kept.getFoodRating());
        assertEquals("Too spicy", kept.getComment());
        // The row's label shows the first bar's value, 4 of 5.
        assertEquals("Rated 4/5", text(list.getChildAt(0), R.id.tv_order_feedback));
    }

    /** J20: the history places a checkout cancelled before it was placed by its own date among the placed orders. */
    @Test
    public void historyOrdersACancelledCheckoutByItsDate() throws Exception {
        CartSingleton cart = main.getCart();
        // Both checkouts below come from this one cart, so each holds one P104.
        cart.addProductToCart("P104", new HashSet<String>(), "", "PROCESSING");
        String placedLater = CheckoutConnections.createOrder(main, cart, "U100", "101", OrderType.PICKUP, 0,
                System.currentTimeMillis(), -1, "null", new HashSet<String>()).get(CheckoutConnections.ORDERID);
        String cancelled = CheckoutConnections.createOrder(main, cart, "U100", "101", OrderType.PICKUP, 0,
                System.currentTimeMillis(), -1, "null", new HashSet<String>()).get(CheckoutConnections.ORDERID);
        cart.clearCart();
        // The second checkout is cancelled without ever being placed, so its date is that of the
        // checkout.
        assertTrue(OrderConnections.cancelOrder(main, cancelled, "U100"));
        // The pause puts placedLater's placement strictly after the cancelled checkout's time, so
        // the two dates cannot tie.
        Thread.sleep(10);
        assertTrue(OrderConnections.placeOrder(main, placedLater, "U100", "{}", PaymentModes.COP, "null"));
        // A third order is placed after the others and must list first.
        String newest = order("P105", 1);
        RecyclerView list = open("Feedback").findViewById(R.id.recycle_order_history);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Order #" + newest, text(list.getChildAt(0), R.id.tv_order_id));
        assertEquals("Order #" + placedLater, text(list.getChildAt(1), R.id.tv_order_id));
        // placedLater was checked out before the cancelled one, yet lists above it, because it
        // sorts by its later placement date.
        assertEquals("Order #" + cancelled, text(list.getChildAt(2), R.id.tv_order_id));
    }

    /** Taps the drawer's item; the orders screen it opens. */
    private OrdersActivity open(String item) {
        // The drawer's adapter items are the label strings, so a label is matched by equals
        // against each position.
        ListView drawer = main.findViewById(R.id.lv_navigation);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (item.equals(drawer.getItemAtPosition(i))) {
                shadowOf(drawer).performItemClick(i);
                // The drawer tap only records an intent on main. setup runs that intent's activity
                // through create, start and resume.
                return Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            }
        }
        // An unknown label fails the test rather than returning null.
        throw new AssertionError("no drawer item " + item);
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
