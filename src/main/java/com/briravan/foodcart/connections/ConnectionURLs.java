/*
 * Holds one base address per process and joins it with fixed path segments to give each endpoint.
 * The first getInstance call that can reach a context caches the instance, so later calls ignore
 * the context they pass. The getters only concatenate and add no separator, so the resource value
 * must end with its own slash for paths such as base + "events" to come out right.
 */
package com.briravan.foodcart.connections;

import android.content.Context;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;

/**
 * The server's endpoint addresses, built on the base address that the string resource server_url
 * holds. Getters that a caller appends an id to end with "/"; the get/post prefix of a name does
 * not tell the HTTP method.
 */
public class ConnectionURLs {

    private static ConnectionURLs connectionURLs;
    /**
     * Fixed for the cached instance's lifetime, so a change to the resource takes effect only in a
     * new process.
     */
    private final String baseUrl;

    private ConnectionURLs(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The first call with a context reads the base address; a null context falls back to the
     * application context that ConfigUtil holds, and to an empty base (every request then fails)
     * when there is none.
     */
    public static synchronized ConnectionURLs getInstance(Context context) {
        if (connectionURLs == null) {
            if (context == null && ConfigSingleton.getConfigSingleton().getConfigUtil() != null) {
                context = ConfigSingleton.getConfigSingleton().getConfigUtil().getContext();
            }
            if (context == null) {
                // Not stored in the static field, so the next call retries the lookup and can
                // still cache the real base once a context exists.
                return new ConnectionURLs("");
            }
            connectionURLs = new ConnectionURLs(context.getString(R.string.server_url));
        }
        return connectionURLs;
    }

    public boolean isSecureProtocolEnabled() {
        // A case-sensitive prefix test; an empty base, as from the fallback above, gives false.
        return baseUrl.startsWith("https");
    }

    public String getAPP_CACHE() {
        return baseUrl + "appcache";
    }

    public String getPRODUCTS_BY_STORE() {
        return baseUrl + "product/";
    }

    public String getDINE_IN_TIME_SLOTS() {
        return baseUrl + "reservation/slots/";
    }

    public String postDINE_IN_BOOKING() {
        // Has no trailing slash, unlike the reschedule and cancel paths after it.
        return baseUrl + "reservation";
    }

    public String postDINE_IN_RESCHEDULE() {
        // Same path as the cancel getter; only what the caller appends and the request it sends
        // tell the two apart.
        return baseUrl + "reservation/";
    }

    public String postDINE_IN_CANCEL() {
        return baseUrl + "reservation/";
    }

    public String postDINE_IN_HISTORY_URL() {
        return baseUrl + "reservation/user/";
    }

    public String getSTEWARD_PROCESS_ORDERS_URL() {
        return baseUrl + "steward/orders/";
    }

    public String postSTEWARD_ADD_ORDER() {
        return baseUrl + "steward/order/";
    }

    public String getPRODUCT_STATUS_CHANGE_URL() {
        return baseUrl + "steward/productstatus/";
    }

    public String getGENERATE_INVOICE() {
        return baseUrl + "order/invoice/";
    }

    public String getCREATE_MODIFY_ORDER() {
        return baseUrl + "order/checkout/";
    }

    public String getOFFERS() {
        return baseUrl + "offers/";
    }

    public String getPROMOS() {
        return baseUrl + "promos/";
    }

    public String getEVENTS() {
        return baseUrl + "events";
    }

    public String getUSER_AVAILABILITY() {
        return baseUrl + "user/available";
    }

    public String postUSER_AVAILABILITY_OTP() {
        return baseUrl + "user/availability";
    }

    public String postUSER_SIGNUP() {
        return baseUrl + "user/signup";
    }

    public String postUSER_OTP_VERIFY() {
        return baseUrl + "user/otp";
    }

    public String postUSER_PASSWORD() {
        return baseUrl + "user/password";
    }

    public String postUSER_LOGIN() {
        return baseUrl + "user/login";
    }

    public String postUSER_UPDATE() {
        return baseUrl + "user/update";
    }

    public String postFIREBASE() {
        return baseUrl + "user/firebase";
    }

    public String postSTEWARD_LOGOUT() {
        return baseUrl + "user/steward/logout/";
    }

    public String getUSER_ADDRESSES() {
        return baseUrl + "user/address/";
    }

    public String postUSER_ADDRESS() {
        // Same path as getUSER_ADDRESSES; the caller's method and suffix make the difference.
        return baseUrl + "user/address/";
    }

    public String postFEEDBACK() {
        return baseUrl + "order/feedback/";
    }

    public String getORDER() {
        return baseUrl + "order/";
    }

    public String postORDER_FLAG() {
        return baseUrl + "order/flag/";
    }

    public String getORDER_HISTORY() {
        return baseUrl + "order/history/";
    }

    public String getCURRENT_ORDERS() {
        return baseUrl + "order/current/";
    }

    public String postORDER_CANCEL() {
        return baseUrl + "order/cancel/";
    }

    public String postPLACE_ORDER() {
        // OrderConnections.placeOrder picks this path for a COP order and postPAYMENT_CONFIRM for
        // every other mode, then appends the order id. An id "42" gives base +
        // "order/place/42?userid=...".
        return baseUrl + "order/place/";
    }

    public String getPAYMENT_DETAILS() {
        return baseUrl + "payment/details/";
    }

    public String getPAYMENT_STATUS() {
        return baseUrl + "payment/status/";
    }

    public String postPAYMENT_LINK_SMS() {
        return baseUrl + "payment/sms/";
    }

    public String postPAYMENT_CONFIRM() {
        return baseUrl + "payment/confirm/";
    }
}
