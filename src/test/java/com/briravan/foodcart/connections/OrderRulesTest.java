/*
 * Drives the app's checkout and order calls against a freshly reset test server and asserts the
 * amounts and refusals that come back. Each test fills the shared cart through add and posts it
 * with checkout. It then reads the stored order back with OrderConnections.getOrder, using the id
 * in the answer map. checkout gives null when the server refuses the order. setUp resets the
 * server, loads store 101's catalogue and clears the cart, so no test sees another test's lines or
 * orders.
 */
package com.briravan.foodcart.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.connections.checkout.CheckoutConnections;
import com.briravan.foodcart.constants.OrderStatusFlags;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.StoreProduct;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.FoodServer;

/**
 * The server's order rules through the app's own calls: line prices with add-ons, taxes on the
 * discounted share, rounding, the offers' rules, the locality's delivery charge, the store's
 * hours, and the order lists' paging and status split.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    private Activity activity;
    private CartSingleton cart;

    @Before
    public void setUp() {
        FoodServer.ensureStarted();
        FoodServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test adds products by store 101's ids from this catalogue; the hyphen test swaps
        // in its own product set the same way.
        CatalogueSingleton.getCatalogueSingleton().setStoreProducts(ProductConnections.getProductsByStore(activity, "101"));
        cart = CartSingleton.getCartSingleton(activity);
        // getCartSingleton may hand back a cart that an earlier test filled; clearing it keeps the
        // subtotals below exact.
        cart.clearCart();
    }

    /**
     * Adds one unit per call, qty times, each call with its own copy of the add-on set; adding the
     * same product again raises its existing line.
     */
    private void add(String productId, int qty, String... addOns) {
        for (int i = 0; i < qty; i++) {
            cart.addProductToCart(productId, new HashSet<>(Arrays.asList(addOns)), "", "PROCESSING");
        }
    }

    /**
     * Orders for U100 at store 101 with the given offer codes, adding the same 1200000 to the
     * current time; locality is -1 where the order type needs none.
     */
    private Map<String, String> checkout(OrderType type, long locality, String... offers) {
        return CheckoutConnections.createOrder(activity, cart, "U100", "101", type, 1200000,
                System.currentTimeMillis() + 1200000, locality, "null", new HashSet<>(Arrays.asList(offers)));
    }

    @Test
    public void pricesAddOnsTaxesAndRounding() {
        add("P103", 1, "R2", "D1", "D2");
        add("P102", 1, "S1", "T2");
        add("P107", 2);
        // Add-ons raise the line price: P103 with its three add-ons comes to 360, P102 with two
        // comes to 320, and P107 costs 80 each.
        assertEquals("360 + 320 + 2 x 80", 840, cart.getCartSubTotal(), 0.001);
        Order order = OrderConnections.getOrder(activity, checkout(OrderType.PICKUP, -1).get(CheckoutConnections.ORDERID));
        assertEquals(840, order.getSubTotal(), 0.001);
        assertEquals("9.0,9.0", line(order, "P103").getTaxes());
        assertEquals(360, line(order, "P103").getPrice(), 0.001);
        // Each tax string holds one amount per tax: P107's line of 160 at 9% for each of two taxes
        // gives 14.4,14.4.
        assertEquals("9% of 160 twice", "14.4,14.4", line(order, "P107").getTaxes());
        // 62.8 in all: 18 for P103 (9 + 9), 16 for P102 and 28.8 for P107.
        assertEquals(18 + 16 + 28.8, order.getOtherTaxes(), 0.001);
        assertEquals(0, order.getServiceCharges(), 0.001);
        // 840 + 62.8 = 902.8, rounded up by 0.2 to a total of 903, with no service charge on
        // pickup.
        assertEquals(0.2, order.getRounding(), 0.001);
        assertEquals(903, order.getTotalAmount(), 0.001);

        add("P104", 1, "T1");
        // An add-on that P104 does not offer gets the whole order refused, so checkout yields
        // null.
        assertNull("no toppings on biryani", checkout(OrderType.PICKUP, -1));
    }

    private static OrderProduct line(Order order, String productId) {
        for (OrderProduct line : order.getProducts()) {
            if (line.getStoreProduct().getProductView().getProductId().equals(productId)) {
                return line;
            }
        }
        throw new AssertionError("no " + productId);
    }

    @Test
    public void offerRules() {
        add("P104", 1);
        Map<String, String> answer = checkout(OrderType.PICKUP, -1, "WELCOME10");
        // P104 alone costs 200, under WELCOME10's 300 minimum: the offer is refused with its
        // reason and the subtotal stays 200.
        assertEquals("false", answer.get(CheckoutConnections.OFFERSTATUS));
        assertEquals("WELCOME10 needs an order of at least 300.0", answer.get(CheckoutConnections.OFFERRESPONSE));
        assertEquals("200", answer.get(CheckoutConnections.SUBTOTAL));
        add("P102", 1, "S1");
        // The code matches regardless of case; 490 less 10% (49) is 441.
        answer = checkout(OrderType.PICKUP, -1, "welcome10");
        assertEquals("true", answer.get(CheckoutConnections.OFFERSTATUS));
        assertEquals("10% of 490", "441", answer.get(CheckoutConnections.SUBTOTAL));
        add("P101", 3, "S1");
        // Three P101 lines raise the subtotal to 1240, whose 10% would be 124, but the discount is
        // capped at 100, giving 1140.
        assertEquals("capped at 100", "1140", checkout(OrderType.PICKUP, -1, "WELCOME10").get(CheckoutConnections.SUBTOTAL));
        Order order = OrderConnections.getOrder(activity, checkout(OrderType.PICKUP, -1, "WELCOME10", "LUNCH50").get(CheckoutConnections.ORDERID));
        // Both offers stack: 1140 less LUNCH50's 50 is 1090, and the taxes are 5% of that, 54.5.
        assertEquals(1090, order.getSubTotal(), 0.001);
        assertEquals("taxes on the discounted amount", 54.5, order.getOtherTaxes(), 0.001);
        assertEquals(2, order.getOffers().size());
        assertEquals("Central Kitchen only", "false", checkout(OrderType.PICKUP, -1, "COFFEE20").get(CheckoutConnections.OFFERSTATUS));
        // One bad code sets OFFERSTATUS to false and names that code, yet the valid WELCOME10 is
        // still taken off.
        answer = checkout(OrderType.PICKUP, -1, "WELCOME10", "BOGUS");
        assertEquals("false", answer.get(CheckoutConnections.OFFERSTATUS));
        assertEquals("Promo code BOGUS is not valid here", answer.get(CheckoutConnections.OFFERRESPONSE));
        assertEquals("WELCOME10 still applies", "1140", answer.get(CheckoutConnections.SUBTOTAL));
    }

    @Test
    public void deliveryChargeOfTheLocality() {
        add("P104", 1);
        // Locality 12 needs 250; one P104 at 200 falls short and the order is refused.
        assertNull("Domlur's minimum is 250", checkout(OrderType.HOMEDELIVERY, 12));
        add("P104", 1);
        // Two P104 make 400, which is charged the locality's 50.
        assertEquals(50, charge(checkout(OrderType.HOMEDELIVERY, 12)), 0.001);
        assertEquals("free in Indiranagar from 300", 0, charge(checkout(OrderType.HOMEDELIVERY, 11)), 0.001);
        add("P104", 1);
        // A third P104 makes 600, past the 500 mark where this locality's charge drops to 20.
        assertEquals("reduced from 500", 20, charge(checkout(OrderType.HOMEDELIVERY, 12)), 0.001);
        assertNull("not a locality of the store", checkout(OrderType.HOMEDELIVERY, 99));
        // Drive-thru takes no locality and is charged nothing.
        assertEquals(0, charge(checkout(OrderType.DRIVETHRU, -1)), 0.001);
    }

    /**
     * The charge is read from the stored order's service charges, not from the answer map.
     */
    private double charge(Map<String, String> answer) {
        return OrderConnections.getOrder(activity, answer.get(CheckoutConnections.ORDERID)).getServiceCharges();
    }

    @Test
    public void historyPagesAndCurrentOrders() {
        add("P105", 1);
        String[] ids = new String[4];
        // Four orders are created but only the first three are placed; ids[3] stays unplaced and
        // appears in neither list below.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checkout(OrderType.PICKUP, -1).get(CheckoutConnections.ORDERID);
            assertTrue(i == 3 || OrderConnections.placeOrder(activity, ids[i], "U100", "{}", PaymentModes.COP, "null"));
        }
        // Placing and cancelling each succeed only once, and cancelling works only for the
        // ordering user.
        assertFalse("placed once", OrderConnections.placeOrder(activity, ids[0], "U100", "{}", PaymentModes.COP, "null"));
        assertFalse("not another user's", OrderConnections.cancelOrder(activity, ids[1], "U200"));
        assertTrue(OrderConnections.cancelOrder(activity, ids[1], "U100"));
        assertFalse(OrderConnections.cancelOrder(activity, ids[1], "U100"));

        // History pages are counted from 0 and list the newest first, two per page here: ids[2]
        // and ids[1], then ids[0], then nothing.
        assertEquals(Arrays.asList(ids[2], ids[1]), idsOf(OrderConnections.getOrderHistory(activity, "U100", 0, 2)));
        assertEquals(Arrays.asList(ids[0]), idsOf(OrderConnections.getOrderHistory(activity, "U100", 1, 2)));
        assertEquals(0, OrderConnections.getOrderHistory(activity, "U100", 2, 2).size());
        // Current orders leave out the cancelled ids[1].
        assertEquals(Arrays.asList(ids[2], ids[0]), idsOf(OrderConnections.getCurrentOrders(activity, "U100", 0, 10)));
        // A user with no orders gets an empty list rather than null.
        assertEquals(0, OrderConnections.getOrderHistory(activity, "U400", 0, 10).size());
    }

    private static List<String> idsOf(List<Order> orders) {
        String[] ids = new String[orders.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = orders.get(i).getOrderId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void storeAcceptsOnlyWithinItsHours() {
        add("P105", 1);
        String orderId = checkout(OrderType.PICKUP, -1).get(CheckoutConnections.ORDERID);
        // Today at 3 in the morning, local time; the minutes and seconds stay as they are now.
        java.util.Calendar night = java.util.Calendar.getInstance();
        night.set(java.util.Calendar.HOUR_OF_DAY, 3);
        assertTrue("Central Kitchen never closes", OrderConnections.changeOrderFlag(activity, orderId, "U100",
                OrderStatusFlags.STORE_AUTO_ACCEPTED, "at 3", OrderType.PICKUP, 0, night.getTimeInMillis()));
        // The same cart posted to store 102, with both times 0, no locality and no offers.
        String cafe = CheckoutConnections.createOrder(activity, cart, "U100", "102", OrderType.PICKUP, 0, 0, -1, "null",
                new HashSet<String>()).get(CheckoutConnections.ORDERID);
        assertFalse("Lakeside Cafe opens at 9", OrderConnections.changeOrderFlag(activity, cafe, "U100",
                OrderStatusFlags.STORE_AUTO_ACCEPTED, "at 3", OrderType.PICKUP, 0, night.getTimeInMillis()));
        // A refused acceptance leaves the order marked STORE_CLOSED.
        assertEquals("STORE_CLOSED", OrderConnections.getOrder(activity, cafe).getStatusFlag());
    }

    @Test
    public void sameProductAgainRaisesItsLineEvenWithHyphenInItsId() {
        // A fresh product set from the server; its P104 is renamed in place before the set becomes
        // the catalogue, so the cart only ever sees the hyphenated id.
        Set<StoreProduct> products = ProductConnections.getProductsByStore(activity, "101");
        for (StoreProduct product : products) {
            if (product.getProductView().getProductId().equals("P104")) {
                product.getProductView().setProductId("P-104");
            }
        }
        CatalogueSingleton.getCatalogueSingleton().setStoreProducts(products);
        add("P-104", 2);
        // getCartQty counts lines, not units: two adds of the same product give one line of
        // quantity 2.
        assertEquals(1, cart.getCartQty());
        assertEquals(2, cart.getProductQtyById("P-104"));
    }
}
