package com.briravan.foodcart.connections;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.briravan.foodcart.constants.OrderStatusFlags;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.PaymentStatusResponse;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * The order calls: get, flag change, place, cancel and the user's order lists, and the payment
 * calls: a gateway's request parameters, the payment status and the payment link by SMS.
 */
public class OrderConnections extends Connections {

    private static final String TAG = "ORDER_CONNECTIONS";

    /**
     * The envelope's message, or null when the request failed or the server refused it. Only an
     * Activity can show the refusal or the forced update; other contexts get null silently.
     */
    private static String checked(Context context, String response) throws Exception {
        // A failed request has nothing to parse and is passed on as null.
        if (response == null) {
            return null;
        }
        if (context instanceof Activity) {
            return checkForRequestStatus((Activity) context, response);
        }
        // Without an Activity the envelope is read here. A missing status or fUpdate key throws to
        // the caller's catch.
        JSONObject json = new JSONObject(response);
        // {"status":true,"fUpdate":false,"message":"[...]"} gives the message. A false status or a
        // true fUpdate gives null.
        return json.getBoolean("status") && !json.getBoolean("fUpdate") ? json.getString("message") : null;
    }

    /**
     * True when the server accepted the POST.
     */
    private static boolean post(Context context, String url, String body) {
        long startTime = LoggingWithTime.startTime();
        boolean accepted = false;
        try {
            // Any non-null message counts as accepted, even an empty one; the message text itself
            // is discarded.
            accepted = checked(context, new ConnectionClass().postRequest(context, url, body)) != null;
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG, "post", startTime);
        return accepted;
    }

    /**
     * One page (page 0 first) of the user's orders from the given list URL; null on failure.
     */
    private static List<Order> getOrders(Activity activity, String url, String userId, int page, int size) {
        long startTime = LoggingWithTime.startTime();
        ConnectionClass cc_connection = new ConnectionClass();
        List<Order> orders = null;
        try {
            // For example, history/ + "u1" + "?page=0&size=20" asks for the first 20 orders.
            String message = checked(activity, cc_connection.getRequest(activity, url + userId + "?page=" + page + "&size=" + size));
            if (message != null) {
                orders = new JsonStringToJava().convert_order_list_json(message);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
            // The toast appears only on an exception. A failed or refused request returns null
            // here without one.
            cc_connection.displayError(activity, "Response Error");
        }
        LoggingWithTime.getRunDurnation(TAG, "getOrders", startTime);
        return orders;
    }

    public static Order getOrder(Context context, String orderId) {
        long startTime = LoggingWithTime.startTime();
        ConnectionClass cc_connection = new ConnectionClass();
        Order order = null;
        try {
            String message = checked(context, cc_connection.getRequest(context, ConnectionURLs.getInstance(context).getORDER() + orderId));
            if (message != null) {
                order = new JsonStringToJava().convert_order_json(message);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
            cc_connection.displayError(context, "Response Error");
        }
        LoggingWithTime.getRunDurnation(TAG, "getOrder", startTime);
        return order;
    }

    /**
     * Every placed order of the user, newest first.
     */
    public static List<Order> getOrderHistory(Activity activity, String userId, int page, int size) {
        return getOrders(activity, ConnectionURLs.getInstance(activity).getORDER_HISTORY(), userId, page, size);
    }

    /**
     * The user's placed orders that are not yet completed or cancelled, newest first.
     */
    public static List<Order> getCurrentOrders(Activity activity, String userId, int page, int size) {
        return getOrders(activity, ConnectionURLs.getInstance(activity).getCURRENT_ORDERS(), userId, page, size);
    }

    public static boolean changeOrderFlag(Context context, String orderId, String userId, OrderStatusFlags orderStatusFlag,
                                          String orderStatusLine, OrderType orderType, long processTime, long deliveryTime) {
        String statusLine = "";
        try {
            // URLEncoder writes spaces as "+", and these are turned into "%20". "Out for delivery"
            // becomes "Out%20for%20delivery". A literal "+" is already "%2B" before the replace,
            // so only spaces are affected.
            statusLine = orderStatusLine == null ? "" : URLEncoder.encode(orderStatusLine, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            // If encoding fails, the status line stays "" and the flag change is still posted.
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        // orderStatusFlag and orderType must not be null: name() is called outside any try.
        // orderId and userId are sent unencoded.
        return post(context, ConnectionURLs.getInstance(context).postORDER_FLAG() + orderId + "?userid=" + userId
                + "&flag=" + orderStatusFlag.name() + "&statusline=" + statusLine + "&ordertype=" + orderType.name()
                + "&processtime=" + processTime + "&deliverytime=" + deliveryTime, "");
    }

    /**
     * Places the checked-out order with the payment mode and what the gateway answered (PaymentTask).
     * A gateway's answer goes to the payment check, which holds only for an order the gateway was paid for.
     */
    public static boolean placeOrder(Activity activity, String orderId, String userId, String gatewayResponse,
                                     PaymentModes paymentMode, String addressId) {
        // paymentMode must not be null: name() is called below. The gateway's answer is the POST
        // body, which is empty for COP.
        return post(activity, (paymentMode == PaymentModes.COP ? ConnectionURLs.getInstance(activity).postPLACE_ORDER()
                : ConnectionURLs.getInstance(activity).postPAYMENT_CONFIRM()) + orderId + "?userid=" + userId
                + "&mode=" + paymentMode.name() + "&addressid=" + addressId, gatewayResponse);
    }

    /**
     * The gateway's request parameters for the order, as the mode's subclass; null on failure.
     */
    public static GatewayRequestParams getPaymentDetails(Activity activity, String orderId, String userId, String addressId,
                                                         PaymentModes paymentMode) {
        long startTime = LoggingWithTime.startTime();
        ConnectionClass cc_connection = new ConnectionClass();
        GatewayRequestParams params = null;
        try {
            String message = checked(activity, cc_connection.getRequest(activity, ConnectionURLs.getInstance(activity).getPAYMENT_DETAILS()
                    + orderId + "?userid=" + userId + "&addressid=" + addressId + "&mode=" + paymentMode.name()));
            if (message != null) {
                params = new JsonStringToJava().convert_gateway_params(message, paymentMode);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
            cc_connection.displayError(activity, "Response Error");
        }
        LoggingWithTime.getRunDurnation(TAG, "getPaymentDetails", startTime);
        return params;
    }

    /**
     * What the gateway says of the order's payment; null on failure.
     */
    public static PaymentStatusResponse getPaymentStatus(Activity activity, String orderId) {
        long startTime = LoggingWithTime.startTime();
        ConnectionClass cc_connection = new ConnectionClass();
        PaymentStatusResponse status = null;
        try {
            String message = checked(activity, cc_connection.getRequest(activity, ConnectionURLs.getInstance(activity).getPAYMENT_STATUS() + orderId));
            if (message != null) {
                status = new JsonStringToJava().convert_payment_status(message);
            }
        } catch (Exception e) {
            // Unlike getOrder, a failure here is only logged; no toast is shown.
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        LoggingWithTime.getRunDurnation(TAG, "getPaymentStatus", startTime);
        return status;
    }

    /**
     * Never null: true when the server sent the order's payment link to the number.
     */
    public static Boolean sendPaymentLinkAsSMS(Activity activity, String mobileNo, String orderId) {
        String mobile = mobileNo;
        try {
            // Encoding keeps a leading "+" of a number from arriving as a space ("+" becomes
            // "%2B"). If encoding fails, the number is sent raw.
            mobile = URLEncoder.encode(mobileNo, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        }
        // post returns a primitive boolean, autoboxed here, so the result is never null.
        return post(activity, ConnectionURLs.getInstance(activity).postPAYMENT_LINK_SMS() + orderId + "?mobileno=" + mobile, "");
    }

    public static Boolean cancelOrder(Activity activity, String orderId, String userId) {
        // Like sendPaymentLinkAsSMS, this is never null. True means the server accepted the cancel
        // for this user.
        return post(activity, ConnectionURLs.getInstance(activity).postORDER_CANCEL() + orderId + "?userid=" + userId, "");
    }
}
