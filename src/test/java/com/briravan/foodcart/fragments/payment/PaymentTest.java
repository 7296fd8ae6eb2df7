/*
 * Pays one checked-out order through each payment mode of PaymentActivity under Robolectric, with
 * the gateway pages served by FoodServer. setUp resets the server, loads store 101's products into
 * the catalogue and checks out one P104 for U100, and most tests pay that order. open and start
 * build a screen for a mode. page, redirect and load act as the WebView: they read what the screen
 * loaded, fetch it over HTTP, and hand each address back to the screen's WebViewClient. pay marks
 * the order paid at the gateway, result reads what the finished screen returned, and assertPlaced
 * checks the order afterwards. page must run before redirect, because page fills the form field
 * that redirect posts.
 */
package com.briravan.foodcart.fragments.payment;

import static com.briravan.foodcart.constants.PaymentModes.CARDSWIPE;
import static com.briravan.foodcart.constants.PaymentModes.INSTAMOJO;
import static com.briravan.foodcart.constants.PaymentModes.INSTAMOJO_LINK;
import static com.briravan.foodcart.constants.PaymentModes.PAYPAL;
import static com.briravan.foodcart.constants.PaymentModes.PAYTM;
import static com.briravan.foodcart.constants.PaymentModes.PAYUBIZ;
import static com.briravan.foodcart.constants.PaymentModes.PAYUMONEY;
import static com.briravan.foodcart.constants.PaymentModes.SQUAREUP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.OrdersActivity;
import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.connections.ProductConnections;
import com.briravan.foodcart.connections.checkout.CheckoutConnections;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.InstamojoRequestParams;
import com.briravan.foodcart.dto.payment.PayUbizPaymentRequestFormat;
import com.briravan.foodcart.dto.payment.PaytmRequestParams;
import com.briravan.foodcart.fragments.stores.Screens;
import com.briravan.foodcart.storage.UserStorage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.FoodServer;

/**
 * Paying a checked-out order through each gateway screen of PaymentActivity against the stand-in
 * gateways. The test plays the WebView (it opens what the screen loads, posting its form, and hands
 * the screen's WebViewClient each address) and the customer, whose payment is the stand-in's pay
 * call. Unpaid, a screen takes its failure path; paid, its success path, and the order is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The string that result builds, status and failure reason, for the gateways that fail with a
     * reason; the other web gateways give "0:null".
     */
    private static final String UNPAID = "0:The payment was not completed";
    /**
     * A bare Activity used only as the Context for connection calls and for the shared cart; it
     * shows no app screen.
     */
    private Activity host;
    private String orderId;
    /** The fields of the form that the screen's page posts, or null for a plain address. */
    private String form;

    @Before
    public void setUp() {
        FoodServer.ensureStarted();
        FoodServer.reset();
        // The products must be in the catalogue before the cart can take one.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CatalogueSingleton.getCatalogueSingleton().setStoreProducts(ProductConnections.getProductsByStore(host, "101"));
        CartSingleton cart = CartSingleton.getCartSingleton(host);
        // CartSingleton outlives a test, so it is emptied before the checkout and again after it,
        // leaving later screens an empty cart.
        cart.clearCart();
        cart.addProductToCart("P104", new HashSet<String>(), "", "PROCESSING");
        orderId = CheckoutConnections.createOrder(host, cart, "U100", "101", OrderType.PICKUP, 1200000,
                System.currentTimeMillis() + 1200000, -1, "null", new HashSet<String>()).get(CheckoutConnections.ORDERID);
        cart.clearCart();
    }

    /** J18 from the launch: a signed-in customer's order summary starts Paytm (6000) and gets the paid result back. */
    @Test
    public void payFromTheOrderSummary() throws Exception {
        UserStorage.clearUserDetails(host);
        Screens screens = Screens.launch();
        screens.choose("Central Kitchen", "Pick Up", null, false);
        screens.home();
        MainActivity main = screens.main;
        User user = new User();
        user.setUserAccountId("U100");
        user.setUserRole("CUSTOMER");
        UserStorage.putUser(main, user);
        // find returns the view holding the product's name, so the loop climbs its parents until
        // it reaches the row with the plus button.
        View row = Screens.find(main.findViewById(R.id.rv_catalogue_list), "Veg Biryani");
        while (row.findViewById(R.id.iv_product_plus) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_product_plus).performClick();
        main.findViewById(R.id.layout_bottom_cart).performClick();
        // Opening the cart posts work to the main looper, which must run before the checkout
        // button exists.
        idle();
        main.findViewById(R.id.btn_checkout).performClick();
        // The summary gives each payment mode's radio button the id ordinal()+1, which is how
        // PAYTM's button is found and clicked.
        waitFor(() -> main.findViewById(R.id.rg_payment_modes) != null && main.findViewById(R.id.rg_payment_modes).findViewById(PAYTM.ordinal() + 1) != null);
        waitFor(() -> main.findViewById(R.id.ll_bill_charges) != null && ((ViewGroup) main.findViewById(R.id.ll_bill_charges)).getChildCount() > 0);
        main.findViewById(R.id.rg_payment_modes).findViewById(PAYTM.ordinal() + 1).performClick();
        // Drains both queues of activities started so far. The non-short-circuit | makes both
        // getters run on every pass; with || a pending start-for-result would skip the other
        // queue's removal. The loop ends when both are empty.
        while (shadowOf(main).getNextStartedActivityForResult() != null | shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        main.findViewById(R.id.btn_place_order).performClick();
        // peek leaves the start in place for the get on the next line.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        // A payment that is not final places nothing: the summary stays, to pay again.
        PaymentActivity waiting = Robolectric.buildActivity(PaymentActivity.class, start.intent).setup().get();
        // paymentWait finishes the screen with a pending result. receiveResult hands that result
        // to main as the payment screen's answer.
        waiting.paymentWait();
        shadowOf(main).receiveResult(start.intent, shadowOf(waiting).getResultCode(), shadowOf(waiting).getResultIntent());
        assertEquals(main.getString(R.string.payment_pending), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.getCart().getCartQty());
        assertEquals("PENDING", OrderConnections.getOrder(host, start.intent.getStringExtra("ORDER_ID")).getOrderStatus());
        // A second tap starts a new payment of the same order.
        main.findViewById(R.id.btn_place_order).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        start = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6000, start.requestCode);
        // orderId now names the summary's order, so the pay and assertPlaced calls below act on
        // it.
        orderId = start.intent.getStringExtra("ORDER_ID");
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, start.intent).setup().get();
        String page = page(screen);
        // The page's form carries the order, the customer and the total with two decimals in a US
        // locale, so a total of 210.5 is posted as 210.50.
        assertTrue(form, form.contains("ORDER_ID=" + orderId + "&CUST_ID=U100&TXN_AMOUNT=" + String.format(Locale.US, "%.2f",
                OrderConnections.getOrder(host, orderId).getTotalAmount())));
        // Paying first means the gateway's redirect leads to its success callback.
        pay(PAYTM);
        load(screen, redirect(page));
        // Status 1 with no failure reason is a paid result.
        assertEquals("1:null", result(screen));
        shadowOf(main).receiveResult(start.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Every started activity is removed from the queue while polling, until main has started
        // OrdersActivity.
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(OrdersActivity.class.getName());
        });
        // A paid result empties the cart, unlike the pending one above.
        assertEquals(0, main.getCart().getCartQty());
        assertPlaced(PAYTM);
    }

    @Test
    public void paytm() throws Exception {
        webGateway(PAYTM, UNPAID);
    }

    @Test
    public void payUmoney() throws Exception {
        // PayUmoney, PayUbiz and Square report a failure without a reason, unlike Paytm and
        // Instamojo.
        webGateway(PAYUMONEY, "0:null");
    }

    @Test
    public void payUbiz() throws Exception {
        webGateway(PAYUBIZ, "0:null");
    }

    @Test
    public void instamojo() throws Exception {
        webGateway(INSTAMOJO, UNPAID);
    }

    @Test
    public void squareUp() throws Exception {
        webGateway(SQUAREUP, "0:null");
    }

    /** The certificate error dialog that the customer leaves with Back cancels the page's load. */
    @Test
    public void certificateErrorDismissedWithBackCancelsTheLoad() throws Exception {
        // SQUAREUP's screen is used only because it has a WebView and a WebViewClient.
        WebView view = webView(open(SQUAREUP));
        boolean[] cancelled = {false};
        // Only cancel is overridden, so the test records whether the handler was told to cancel
        // the load.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("gateway", "unknown CA", new Date(), new Date()), FoodServer.BASE));
        // Back dismisses the dialog the screen showed for the error, and idle runs what that
        // posts.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void instamojoLinkBySms() throws Exception {
        PaymentActivity screen = open(INSTAMOJO_LINK);
        TextView link = screen.findViewById(R.id.payment_link);
        // The link appears once the screen has fetched it from the server, so the test waits for
        // it to show.
        waitFor(link::isShown);
        assertEquals(FoodServer.BASE + "/gateway/instamojo/" + orderId, link.getText().toString());
        EditText mobile = screen.findViewById(R.id.et_mobile_no);
        // The server does not send the SMS for this five-digit number, so a failure toast is
        // expected; the ten-digit number below succeeds.
        mobile.setText("12345");
        screen.findViewById(R.id.share_payment_link).performClick();
        waitFor(() -> "Sending the SMS failed".equals(ShadowToast.getTextOfLatestToast()));
        mobile.setText("9000000001");
        screen.findViewById(R.id.share_payment_link).performClick();
        waitFor(() -> "SMS sent".equals(ShadowToast.getTextOfLatestToast()));
        // No page is loaded here. After the pay call the screen finishes by itself, so it must
        // learn of the payment on its own.
        pay(INSTAMOJO_LINK);
        assertEquals("1:null", result(screen));
        assertPlaced(INSTAMOJO_LINK);
    }

    @Test
    public void cardSwipe() throws Exception {
        // The first screen is refused with a reference the gateway never gave. A fresh screen is
        // needed because a finished one is not reused. Its swipe uses the reference that pay
        // returned and succeeds.
        assertEquals("0:null", swipe(open(CARDSWIPE), "RRN-1"));
        assertEquals("1:null", swipe(open(CARDSWIPE), pay(CARDSWIPE)));
        assertPlaced(CARDSWIPE);
    }

    @Test
    public void paypalDropIn() throws Exception {
        // With no nonce the first screen fails at once, as dropIn asserts. A second screen is then
        // paid with the reference from pay as its nonce.
        dropIn(open(PAYPAL), null);
        PaymentActivity screen = open(PAYPAL);
        dropIn(screen, pay(PAYPAL));
        assertEquals("1:null", result(screen));
        assertPlaced(PAYPAL);
    }

    @Test
    public void gatewayParametersComeFromTheOrder() throws Exception {
        // The same formatting the screens use, for comparing amounts as text.
        String amount = String.format(Locale.US, "%.2f", OrderConnections.getOrder(host, orderId).getTotalAmount());
        PaytmRequestParams paytm = (PaytmRequestParams) details(PAYTM, "U100");
        // Paytm's details join the order's id and amount with the customer's id, mobile number and
        // email from U100's profile.
        assertEquals(orderId + " U100 " + amount + " 9000000001 asha@example.com", paytm.getOrderId() + " " + paytm.getCustomerId()
                + " " + paytm.getAmount() + " " + paytm.getMobileNo() + " " + paytm.getEmail());
        PayUbizPaymentRequestFormat payu = (PayUbizPaymentRequestFormat) details(PAYUBIZ, "U100");
        assertEquals(orderId + " " + amount + " Asha Rao", payu.getTxnid() + " " + payu.getAmount() + " " + payu.getFirstname() + " " + payu.getLastname());
        // The PayUbiz form is rebuilt from the returned details with the email URL-encoded, and
        // the amount goes last so it can be swapped.
        String form = "key=" + payu.getKey() + "&txnid=" + orderId + "&productinfo=" + URLEncoder.encode(payu.getProductinfo(), "UTF-8")
                + "&firstname=Asha&email=asha%40example.com&udf1=&udf2=&udf3=&udf4=&udf5=&hash=" + payu.getHash() + "&amount=";
        assertEquals(200, post(payu.getPaymentUrl(), form + amount).getResponseCode());
        // The same form with another amount is refused with 400, while the real amount is accepted
        // with 200.
        assertEquals("the hash covers the amount", 400, post(payu.getPaymentUrl(), form + "1.00").getResponseCode());
        InstamojoRequestParams mojo = (InstamojoRequestParams) details(INSTAMOJO, "U100");
        // The link message names the amount and ends with the request address.
        assertTrue(mojo.getPaymentLinkMessage(), mojo.getPaymentLinkMessage().matches("Pay " + amount + " .*: " + mojo.getRequestUrl()));
        // Details for another user's order come back null.
        assertNull("not the user's order", details(SQUAREUP, "U200"));
        pay(SQUAREUP);
        // Once the order is paid, its details come back null as well.
        assertNull("paid already", details(SQUAREUP, "U100"));
    }

    /** Details that the server refuses (the order is paid already) fail the payment at once. */
    @Test
    public void refusedDetailsFailThePayment() throws Exception {
        // A card swipe pays the order, so every other mode's screen finishes at once, unpaid, with
        // no reason.
        pay(CARDSWIPE);
        for (PaymentModes mode : new PaymentModes[]{PAYTM, PAYUBIZ, PAYUMONEY, PAYPAL, INSTAMOJO, INSTAMOJO_LINK}) {
            assertEquals(mode.name(), "0:null", result(open(mode)));
        }
    }

    /**
     * A screen left while it polls a pending payment, or sends the link again, does no more (an
     * answer would crash it).
     */
    @Test
    public void leavingEndsTheStatusPolls() throws Exception {
        String back = FoodServer.BASE + "/gateway/callback/";
        ActivityController<PaymentActivity> instamojo = start(INSTAMOJO);
        page(instamojo.get());
        // A return with both ids from Instamojo leaves the screen waiting on the payment's status.
        load(instamojo.get(), back + "instamojo/" + orderId + "?payment_id=A1&payment_request_id=B2");
        leave(instamojo);
        ActivityController<PaymentActivity> paytm = start(PAYTM);
        page(paytm.get());
        // A Paytm return for an unpaid order does the same.
        load(paytm.get(), back + "paytm/" + orderId);
        leave(paytm);
        ActivityController<PaymentActivity> link = start(INSTAMOJO_LINK);
        waitFor(link.get().findViewById(R.id.payment_link)::isShown);
        ((EditText) link.get().findViewById(R.id.et_mobile_no)).setText("9000000001");
        link.get().findViewById(R.id.share_payment_link).performClick();
        waitFor(() -> "SMS sent".equals(ShadowToast.getTextOfLatestToast()));
        // The link is sent a second time and the screen is left while that send may still be
        // running.
        link.get().findViewById(R.id.share_payment_link).performClick();
        leave(link);
        // Keeps the test alive for seven seconds of wall time while waitFor idles the main looper.
        // Anything the left screens still had queued runs in that time and surfaces here.
        long end = System.currentTimeMillis() + 7000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The customer cancels the payment (back, then yes) and the screen goes. */
    private static void leave(ActivityController<PaymentActivity> screen) {
        // paymentCancelled runs first, as when the customer confirms leaving, and the lifecycle is
        // then taken down to destroyed.
        screen.get().paymentCancelled();
        screen.pause().stop().destroy();
    }

    @Test
    public void callbackAddressRules() throws Exception {
        assertEquals(Map.of("payment_id", "A1", "payment_request_id", "B2"),
                InstamojoPaymentFragment.getQueryMap("payment_id=A1&x=b=c&flag&payment_request_id=B2"));
        // A null query gives an empty map rather than an exception.
        assertTrue(InstamojoPaymentFragment.getQueryMap(null).isEmpty());
        String back = FoodServer.BASE + "/gateway/callback/";
        PaymentActivity screen = open(INSTAMOJO);
        // An Instamojo return lacking payment_request_id is ignored.
        load(screen, back + "instamojo/" + orderId + "?payment_id=A1");
        PaymentActivity square = open(SQUAREUP);
        // A Square return carrying transactionId and referenceId but no orderId parameter is also
        // ignored.
        load(square, back + "squareup/" + orderId + "/placeorder?transactionId=T1&referenceId=" + orderId);
        // The pause and the idle give any background reaction time to finish a screen before the
        // check.
        Thread.sleep(500);
        idle();
        assertFalse("a return without payment_request_id or orderId is no return", screen.isFinishing() || square.isFinishing());
    }

    /** Unpaid, then paid: the screen loads the stand-in, which redirects to the callback that the screen watches. */
    private void webGateway(PaymentModes mode, String unpaid) throws Exception {
        PaymentActivity screen = open(mode);
        // Unpaid: the gateway redirects to its failure callback, and the screen finishes with the
        // mode's unpaid result.
        load(screen, redirect(page(screen)));
        assertEquals(unpaid, result(screen));
        // A finished screen is not reused, so a new one loads the gateway page again.
        screen = open(mode);
        // The page, and any form, is read before paying, so the gateway's redirect after the
        // payment leads to success.
        String page = page(screen);
        pay(mode);
        load(screen, redirect(page));
        assertEquals("1:null", result(screen));
        assertPlaced(mode);
    }

    private PaymentActivity open(PaymentModes mode) {
        return start(mode).get();
    }

    private ActivityController<PaymentActivity> start(PaymentModes mode) {
        // The screen reads the order, the user and the mode's name from these three extras. setup
        // takes it through create, start and resume.
        Intent intent = new Intent(host, PaymentActivity.class).putExtra("ORDER_ID", orderId).putExtra("USER_ID", "U100")
                .putExtra("PAYMENT_TYPE", mode.name());
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    private static WebView webView(PaymentActivity screen) {
        // The web gateways all load into the view with this id.
        return screen.findViewById(R.id.web_view_instamojo);
    }

    /**
     * The address that the screen loads; a form page (loaded with the gateway's address as its
     * base) is finished first, so that the screen submits it, and its fields are kept for the post.
     */
    private String page(PaymentActivity screen) throws Exception {
        ShadowWebView web = shadowOf(webView(screen));
        // A screen either loads a plain address or loads form HTML with a base address, so the
        // wait is for either.
        waitFor(() -> web.getLastLoadedUrl() != null || web.getLastLoadDataWithBaseURL() != null);
        form = null;
        if (web.getLastLoadDataWithBaseURL() == null) {
            return web.getLastLoadedUrl();
        }
        form = "";
        // Each name/value attribute pair of the form becomes one URL-encoded field followed by
        // '&'. For example, name="a" value="x y" adds "a=x+y&", and the body keeps its trailing
        // '&'.
        Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(web.getLastLoadDataWithBaseURL().data);
        while (field.find()) {
            form += field.group(1) + "=" + URLEncoder.encode(field.group(2), "UTF-8") + "&";
        }
        // Finishing the base address's page makes the screen submit the form through the
        // javascript: URL checked next.
        load(screen, web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("javascript:clickFunction()", web.getLastLoadedUrl());
        // The form's fields go to the base address, so it is returned for redirect to post to.
        return web.getLastLoadDataWithBaseURL().baseUrl;
    }

    /** Opens the gateway page, posting the form if there is one; the address that it redirects to. */
    private String redirect(String url) throws Exception {
        // A form page is posted and a plain address is fetched with GET.
        HttpURLConnection page = form == null ? (HttpURLConnection) new URL(url).openConnection() : post(url, form);
        // The gateway's answer names its target as url=... up to a closing quote, and the first
        // match is taken.
        Matcher target = Pattern.compile("url=([^\"]+)\"").matcher(read(page));
        assertTrue(target.find());
        return target.group(1);
    }

    /** The WebView's callbacks for a page at the address. */
    private static void load(PaymentActivity screen, String url) {
        WebView view = webView(screen);
        // onPageStarted and then onPageFinished, in that order and with no favicon, as a WebView
        // calls them.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    private static String swipe(PaymentActivity screen, String reference) throws Exception {
        ((EditText) screen.findViewById(R.id.tv_reference_id)).setText(reference);
        // Submitting finishes the screen, paid or unpaid depending on the reference.
        screen.findViewById(R.id.dialog_submit).performClick();
        return result(screen);
    }

    /**
     * Runs the Drop-in stand-in that the screen starts and hands its answer back; with a nonce the
     * test sets it as the answer's nonce. Without one the screen fails at once.
     */
    private static void dropIn(PaymentActivity screen, String nonce) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        // setup lets the Drop-in activity set its own result, which is then passed back as the
        // screen's activity result.
        Activity dropIn = Robolectric.buildActivity(DropInActivity.class, start.intent).setup().get();
        Intent answer = shadowOf(dropIn).getResultIntent();
        if (nonce != null) {
            answer.putExtra(DropInResult.EXTRA_DROP_IN_RESULT, new DropInResult().paymentMethodNonce(new PaymentMethodNonce(nonce)));
        }
        shadowOf(screen).receiveResult(start.intent, shadowOf(dropIn).getResultCode(), answer);
        if (nonce == null) {
            // Without a nonce the screen fails with the order-placing message.
            assertEquals("0:Error while placing the order. Please try again.", result(screen));
        }
    }

    /** Once the screen finished: its PAYMENTSTATUS and FAILUREREASON. */
    private static String result(PaymentActivity screen) throws Exception {
        // result is only readable once the screen is finishing.
        waitFor(screen::isFinishing);
        // Failures also come back with RESULT_OK; the outcome is in the extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        // A missing status reads as -1, and a missing reason as "null".
        return data.getIntExtra(PaymentActivity.PAYMENTSTATUS, -1) + ":" + data.getStringExtra(PaymentActivity.FAILUREREASON);
    }

    private void assertPlaced(PaymentModes mode) {
        Order order = OrderConnections.getOrder(host, orderId);
        // The three values are compared as one string so that a mismatch shows all of them.
        assertEquals("PLACED " + mode + " PAYMENT_DONE", order.getOrderStatus() + " " + order.getPayment() + " " + order.getStatusFlag());
    }

    private GatewayRequestParams details(PaymentModes mode, String userId) {
        // Returns null when the server refuses the details, as for another user's order or one
        // already paid.
        return OrderConnections.getPaymentDetails(host, orderId, userId, null, mode);
    }

    /** The customer pays at the gateway: the stand-in's pay call, which only a test makes. The gateway's reference. */
    private String pay(PaymentModes mode) throws Exception {
        // The body is empty and the mode rides in the query. read asserts the 200 and returns the
        // body, which is the gateway's reference.
        return read(post(FoodServer.BASE + "/gateway/pay/" + orderId + "?mode=" + mode, ""));
    }

    private static HttpURLConnection post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST. The request is sent when the body is written,
        // and the response is read later by getResponseCode.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        assertEquals(200, connection.getResponseCode());
        // The \A delimiter makes Scanner read the whole body as one token. An empty body throws
        // NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as callbacks posted by background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms for up to 20 seconds and runs the main looper between polls, so that
        // conditions waiting on posted work can come true. Past the deadline it fails with "timed
        // out".
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
    }
}
