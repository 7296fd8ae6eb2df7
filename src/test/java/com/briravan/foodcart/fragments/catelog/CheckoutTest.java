/*
 * Robolectric tests that run the cart, offer and checkout flows of MainActivity against the local
 * server. Before each test the server is reset and setUp stores a customer as signed in. Products
 * go into the cart with plus, are customised through choose, and the cart opens from the bottom
 * cart bar. When the app starts another activity (sign-in, address, order screen), the test takes
 * the intent from the shadow activity and either builds that activity itself or hands a result
 * back with receiveResult, as the activity would. payCash checks the summary bill, pays cash and
 * returns the order screen; bill and textOf read the value beside a label.
 */
package com.briravan.foodcart.fragments.catelog;

import static com.briravan.foodcart.fragments.stores.Screens.find;
import static com.briravan.foodcart.fragments.stores.Screens.tap;
import static com.briravan.foodcart.fragments.stores.Screens.text;
import static com.briravan.foodcart.fragments.stores.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravan.foodcart.AddressActivity;
import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.dto.StoreType4Timings;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.CustomTimePickerDialog;

import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCacheApi;
import backend.FoodServer;

/**
 * Cart and checkout at Central Kitchen: J14 with J13's edit, review and change the cart; J15 an
 * offer from the list and an unknown promo code; J17 a guest signs in at checkout and orders for
 * pickup, then for home delivery, paying cash, up to the invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Rebuilt by setUp for every test; main is the activity the tests click through.
     */
    private Screens screens;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        FoodServer.ensureStarted();
        FoodServer.reset();
        // UserStorage keeps the user in a static field, which outlives an earlier test.
        UserStorage.clearUserDetails(RuntimeEnvironment.getApplication());
        screens = Screens.launch();
        screens.choose("Central Kitchen", "Pick Up", null, false);
        screens.home();
        main = screens.main;
        // Signing in comes after home because signIn stores the user against main.
        signIn();
    }

    /**
     * A customer with an account id and mobile number is stored directly, so flows see a signed-in
     * user without the login screen.
     */
    private void signIn() {
        User user = new User();
        user.setUserAccountId("U100");
        user.setUserRole("CUSTOMER");
        user.setMobileNo("9000000001");
        UserStorage.putUser(main, user);
    }

    @Test
    public void reviewAndChangeTheCart() throws Exception {
        plus("Veg Biryani");
        plus("Masala Chai");
        // Veg Biryani and Masala Chai go straight to the cart, while the pizza opens its customise
        // screen and is added as Large.
        plus("Margherita Pizza");
        choose("Size", "Large");
        main.findViewById(R.id.btn_add_to_cart).performClick();
        Screens.idle();
        View cart = openCart();
        row(cart, "Veg Biryani").findViewById(R.id.iv_product_plus).performClick();
        // Minus on an item with quantity 1 removes its row from the cart.
        row(cart, "Masala Chai").findViewById(R.id.iv_product_minus).performClick();
        Screens.idle();
        // The bottom cart bar is hidden while the cart screen itself is open.
        assertEquals("the cart bar stays hidden", View.GONE, main.findViewById(R.id.layout_bottom_cart).getVisibility());
        assertNull(find(cart, "Masala Chai"));
        assertEquals("2", textOf(row(cart, "Veg Biryani"), R.id.tv_quantity));
        assertEquals("Sub Total (excluding taxes)", textOf(main.findViewById(R.id.row_cart_sub_total), R.id.tv_bill_label));
        assertEquals("2 x 200 + 370", "₹ 770.00", subTotal());
        assertFalse(text(main, R.id.tv_cart_charges).isEmpty());

        // Customise on a cart row reopens the pizza's screen; Olives raises it from 370 to 400, so
        // the sub total becomes 2 x 200 + 400 = 800.
        row(cart, "Margherita Pizza").findViewById(R.id.tv_cart_item_customize).performClick();
        Screens.idle();
        choose("Extra Toppings", "Olives");
        main.findViewById(R.id.btn_add_to_cart).performClick();
        Screens.idle();
        cart = main.findViewById(R.id.rv_cart_items);
        assertEquals("₹ 400.00", textOf(row(cart, "Margherita Pizza"), R.id.tv_cart_item_price));
        assertTrue(textOf(row(cart, "Margherita Pizza"), R.id.tv_addons).contains("Olives"));
        assertEquals("₹ 800.00", subTotal());
        // The count stays at 2 after the edit, so the edit replaced the pizza in the cart instead
        // of adding a second one.
        assertEquals(2, main.getCart().getCartQty());
    }

    @Test
    public void applyAnOfferOrAPromoCode() throws Exception {
        // The user is cleared so that opening the offers asks for sign-in first.
        UserStorage.clearUserDetails(main);
        plus("Veg Biryani");
        plus("Veg Biryani");
        openCart();
        main.findViewById(R.id.tv_apply_offer).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        signIn();
        // The login result is returned with the action the request carried, so the offer list
        // opens as it would after a real sign-in.
        shadowOf(main).receiveResult(login, LoginActivity.RESULT_LOGIN, new Intent().putExtra(LoginActivity.ACTION, login.getStringExtra(LoginActivity.ACTION)));
        waitFor(() -> find(main.findViewById(R.id.offer_recycle), "WELCOME10") != null);
        tap(main.findViewById(R.id.offer_recycle), "WELCOME10");
        waitFor(() -> main.findViewById(R.id.row_cart_discount) != null && main.findViewById(R.id.row_cart_discount).isShown());
        // WELCOME10 takes 40 off two biryanis at 200, giving a sub total of 400 - 40 = 360.
        assertEquals("- ₹ 40.00", textOf(main.findViewById(R.id.row_cart_discount), R.id.tv_bill_value));
        assertEquals("Offer applied, you save 40.0", text(main, R.id.tv_offer_response));
        assertEquals(360, main.getCart().getCartSubTotal(), 0.001);

        ((EditText) main.findViewById(R.id.et_promo_code)).setText("BOGUS");
        main.findViewById(R.id.btn_apply_promo).performClick();
        // An unknown code is refused with a toast, and the offer already applied and its discount
        // stay unchanged.
        waitFor(() -> "Promo code BOGUS is not valid here".equals(ShadowToast.getTextOfLatestToast()));
        Screens.idle();
        assertEquals("WELCOME10 stays", "[WELCOME10]", main.getCart().getAppliedOffers().toString());
        assertEquals("- ₹ 40.00", textOf(main.findViewById(R.id.row_cart_discount), R.id.tv_bill_value));
        assertEquals(360, main.getCart().getCartSubTotal(), 0.001);
    }

    @Test
    public void placeOrdersPaidInCash() throws Exception {
        UserStorage.clearUserDetails(main);
        plus("Veg Biryani");
        plus("Veg Biryani");
        openCart();
        // A guest checking out is sent to login with the checkout action, and that action is
        // returned with the result.
        main.findViewById(R.id.btn_checkout).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("CHECKOUT_ACTION", login.getStringExtra(LoginActivity.ACTION));
        signIn();
        shadowOf(main).receiveResult(login, LoginActivity.RESULT_LOGIN, new Intent().putExtra(LoginActivity.ACTION, "CHECKOUT_ACTION"));
        waitForBill();
        Activity invoice = payCash();
        assertEquals("Order #O5001", text(invoice, R.id.tv_invoice_order_id));
        assertTrue(text(invoice, R.id.tv_invoice_details).startsWith("Token: 1\nStore: Central Kitchen\nOrder Type: Pick Up"));
        assertEquals("₹ 420.00", bill(invoice, "Total Amount"));
        assertEquals(0, main.getCart().getCartQty());
        assertEquals(View.GONE, main.findViewById(R.id.layout_bottom_cart).getVisibility());

        // The order type is switched to home delivery in another area through the choice screens,
        // and then the cart is filled again.
        main.findViewById(R.id.rl_order_type).performClick();
        screens.next();
        screens.choose(null, "Home Delivery", "Domlur", false);
        screens.home();
        plus("Veg Biryani");
        plus("Veg Biryani");
        openCart();
        main.findViewById(R.id.btn_checkout).performClick();
        waitForBill();
        // The payment radio button with view id 1 is clicked; placing the order without an address
        // is refused with a toast.
        main.findViewById(R.id.rg_payment_modes).findViewById(1).performClick();
        main.findViewById(R.id.btn_place_order).performClick();
        assertEquals("Choose Address", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_summary_address).performClick();
        Intent address = shadowOf(main).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        // The address screen's result carries address id A1, which the summary takes as the
        // delivery address.
        shadowOf(main).receiveResult(address, Activity.RESULT_OK, new Intent().putExtra(OrderSummary.ADDRESS_ID, "A1"));
        invoice = payCash();
        assertEquals("Order #O5002", text(invoice, R.id.tv_invoice_order_id));
        // This order is below 500, so a delivery charge of 50 applies and the total is 420 + 50 =
        // 470.
        assertEquals("Domlur below 500", "₹ 50.00", bill(invoice, "Delivery Charge"));
        assertEquals("₹ 470.00", bill(invoice, "Total Amount"));
    }

    /** J17 with the OTP at payment: its screen sends the code, refuses a wrong one, and the right one places the order. */
    @Test
    public void otpAtPaymentPlacesTheOrder() throws Exception {
        // A copy of the server config with the login type set to verify by OTP at payment is
        // loaded into ConfigSingleton.
        JSONObject config = new JSONObject(AppCacheApi.config().toString());
        config.getJSONObject("loginconfig").put("login_type", "WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT");
        ConfigSingleton.getConfigSingleton().initConfigUtil(main, config);
        plus("Veg Biryani");
        openCart();
        main.findViewById(R.id.btn_checkout).performClick();
        waitForBill();
        find(main.findViewById(R.id.rg_payment_modes), "Cash on Delivery").performClick();
        main.findViewById(R.id.btn_place_order).performClick();
        // Placing the order starts the login screen for the OTP; the test builds it from the
        // captured intent.
        Intent request = shadowOf(main).getNextStartedActivity();
        LoginActivity otp = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        waitFor(() -> ShadowToast.showedToast("Enter OTP sent to your mobile number."));
        // The code sent is read from the server's debug endpoint, with its quotes stripped.
        String code = new Scanner(new URL(FoodServer.BASE + "/debug/otp?mobileno=9000000001").openStream()).next().replace("\"", "");
        ((EditText) otp.findViewById(R.id.tv_otp_no)).setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_otp).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.tv_otp_no)).setText(code);
        otp.findViewById(R.id.btn_otp).performClick();
        waitFor(otp::isFinishing);
        // The OTP screen finishes with a result, which is handed back to main; the order screen
        // then starts.
        shadowOf(main).receiveResult(request, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The date and slot picker: a month's range keeps its later days; a slot already begun starts at the earliest time. */
    @Test
    public void timePickerKeepsItsRangeAndTheEarliestTime() throws Exception {
        Calendar min = Calendar.getInstance();
        min.set(2030, Calendar.JANUARY, 10, 12, 30, 0);
        Calendar max = (Calendar) min.clone();
        max.add(Calendar.MONTH, 1);
        // The range is a month long from a fixed moment, and the date picker must stay enabled
        // with its maximum at the range's end.
        DatePicker dates = new CustomTimePickerDialog(main, min.getTime(), max.getTime(), true, null, null) {
            public void onTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) { }
        }.findViewById(R.id.datePicker);
        assertTrue(dates.isEnabled());
        assertEquals(max.getTimeInMillis(), dates.getMaxDate());

        CatalogueSingleton.getCatalogueSingleton().setSelectedOrderType(OrderType.HOMEDELIVERY, 12);
        StoreType4Timings slot = new StoreType4Timings();
        // The slot runs from 11:00 to 15:00, given as milliseconds of the day (11 x 3600000 =
        // 39600000).
        slot.setStartTime(11 * 3600000L);
        slot.setEndTime(15 * 3600000L);
        String[] set = new String[1];
        // The range starts at 12:30 and lasts one hour, inside a slot that began at 11:00, so
        // confirming must give 12:30 rather than the slot's start.
        Dialog today = new CustomTimePickerDialog(main, min.getTime(), new Date(min.getTimeInMillis() + 3600000L), false, Collections.singletonList(slot), null) {
            public void onTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfDay) {
                set[0] = hourOfDay + ":" + minuteOfDay;
            }
        };
        today.show();
        Screens.idle();
        ((ViewGroup) today.findViewById(R.id.rv_select_time_slot)).getChildAt(0).performClick();
        today.findViewById(R.id.btn_ok).performClick();
        assertEquals("12:30", set[0]);
    }

    private void waitForBill() throws Exception {
        // The bill rows appear asynchronously; waiting for "Total Amount" ensures every row is
        // there before any is read.
        waitFor(() -> main.findViewById(R.id.ll_bill_charges) != null && find(main.findViewById(R.id.ll_bill_charges), "Total Amount") != null);
    }

    /** On the summary: its bill and taxes breakup, cash, place; the invoice that opens. */
    private Activity payCash() throws Exception {
        // Two Veg Biryani at 200 give a sub total of 400; the taxes breakup dialog lists the item
        // with its price and quantity.
        assertEquals("₹ 400.00", bill(main, "Sub Total"));
        assertEquals("₹ 10.00", bill(main, "CGST"));
        main.findViewById(R.id.tv_taxes_breakup).performClick();
        Screens.idle();
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Veg Biryani (₹ 200.00, Qty: 2)") != null);
        ShadowDialog.getLatestDialog().dismiss();
        RadioButton cash = (RadioButton) find(main.findViewById(R.id.rg_payment_modes), "Cash on Delivery");
        cash.performClick();
        main.findViewById(R.id.btn_place_order).performClick();
        // Placing the order starts the order screen, which the test builds itself and waits on
        // until the invoice is shown.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity invoice = Robolectric.buildActivity(OrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> invoice.findViewById(R.id.ll_invoice) != null && invoice.findViewById(R.id.ll_invoice).isShown());
        return invoice;
    }

    private String bill(Activity activity, String label) {
        // The label is found by its text, and its value is the tv_bill_value in the same parent
        // row.
        View row = find(activity.findViewById(R.id.ll_bill_charges), label);
        assertTrue("no " + label, row != null);
        return ((TextView) ((View) row.getParent()).findViewById(R.id.tv_bill_value)).getText().toString();
    }

    private String subTotal() {
        return textOf(main.findViewById(R.id.row_cart_sub_total), R.id.tv_bill_value);
    }

    private View openCart() {
        // Tapping the bottom cart bar opens the cart; its item list is returned.
        main.findViewById(R.id.layout_bottom_cart).performClick();
        Screens.idle();
        return main.findViewById(R.id.rv_cart_items);
    }

    private void plus(String product) {
        // On a customisable product this opens the customise screen, so callers follow it with
        // choose and add to cart.
        row(main.findViewById(R.id.rv_catalogue_list), product).findViewById(R.id.iv_product_plus).performClick();
        Screens.idle();
    }

    /** The list row (catalogue or cart) showing the product. */
    private static View row(View list, String product) {
        // Climbs from the product name to the first ancestor with a plus button, which works for
        // both catalogue and cart rows.
        View view = find(list, product);
        assertTrue("no " + product, view != null);
        while (view.findViewById(R.id.iv_product_plus) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void choose(String category, String addOn) {
        // Opens the category's dialog, taps one add-on and confirms; the screen updates before
        // returning.
        tap(main.findViewById(R.id.rv_addon_cat_list), category);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_addon_list), addOn);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        Screens.idle();
    }
}
