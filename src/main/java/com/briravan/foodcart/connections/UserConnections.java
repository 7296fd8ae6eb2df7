/*
 * Each public call builds its endpoint from ConnectionURLs, adds query parameters or an id, sends
 * it through ConnectionClass and hands the raw response to checked, which gives back the
 * envelope's message or null. User bodies are made by postUser with JavaToJsonString, and toUser
 * parses a message back into a User. The other calls reduce the message to a boolean, a parsed
 * list or the raw string. Only login writes to UserStorage. A few calls time themselves with
 * LoggingWithTime under TAG.
 */
package com.briravan.foodcart.connections;

import android.app.Activity;
import android.content.Context;

import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.FeedBack;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls: registration check and OTP, sign-up, password and login, profile, device
 * token, steward logout, delivery addresses and order feedback. A refusal's message is shown by
 * checkForRequestStatus; no answer at all shows "Response Error". Boolean results are never null.
 */
public class UserConnections extends Connections {

    /**
     * Log tag passed to LoggingWithTime when a timed call reports its duration.
     */
    private static final String TAG = "USER_CONNECTIONS";

    /**
     * With sendOtp the answer is whether an OTP was sent, otherwise whether the number is
     * registered.
     */
    public static Boolean checkUserRegistered(Activity activity, String uuid, String mobileNo, String otpType, boolean resend,
                                              ConfigUtil.LoginType loginType, boolean sendOtp, String countryCode) {
        long startTime = LoggingWithTime.startTime();
        // The body is empty, so every input travels in the query string, appended as it is with no
        // separate encoding step here.
        String message = post(activity, ConnectionURLs.getInstance(activity).postUSER_AVAILABILITY_OTP() + "?uuid=" + uuid
                + "&mobileno=" + mobileNo + "&otptype=" + otpType + "&resend=" + resend + "&logintype=" + loginType
                + "&sendotp=" + sendOtp + "&countrycode=" + countryCode, "");
        boolean result = false;
        try {
            // The key read follows sendOtp: true reads "otpSent", false reads "registered". A
            // missing key throws JSONException and the result stays false.
            result = message != null && new JSONObject(message).getBoolean(sendOtp ? "otpSent" : "registered");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The duration is logged on every path, including a failed parse.
        LoggingWithTime.getRunDurnation(TAG, "checkUserRegistered", startTime);
        return result;
    }

    /**
     * A GET to the availability endpoint with only the number and country code, with no OTP
     * parameters. It returns true only when the message parses and its "registered" field is true.
     */
    public static Boolean checkUserRegisteredWithoutOTP(Activity activity, String mobileNo, String countryCode) {
        ConnectionClass cc_connection = new ConnectionClass();
        String message = checked(activity, cc_connection.getRequest(activity,
                ConnectionURLs.getInstance(activity).getUSER_AVAILABILITY() + "?mobileno=" + mobileNo + "&countrycode=" + countryCode));
        try {
            // A null message means checked already showed an error or got a refusal, so the answer
            // is false without parsing.
            return message != null && new JSONObject(message).getBoolean("registered");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the OTP and gives the account (a new one when the number has none), which may then
     * set its password.
     */
    public static User OtpSignUp(Activity activity, User user, String otp) {
        // The user goes as the JSON body and the OTP in the query. The result is null when
        // serialising, the request or parsing fails.
        return toUser(postUser(activity, ConnectionURLs.getInstance(activity).postUSER_OTP_VERIFY() + "?otp=" + otp, user));
    }

    /**
     * Signs in or registers the number; with verify (or an OTP given) the server checks the OTP.
     */
    public static User signUp(Activity activity, User user, String otp, ConfigUtil.LoginType loginType, boolean verify) {
        // A User comes back only when the request is accepted and the message parses as a user.
        // Otherwise the result is null.
        return toUser(postUser(activity, ConnectionURLs.getInstance(activity).postUSER_SIGNUP() + "?otp=" + otp
                + "&logintype=" + loginType + "&verify=" + verify, user));
    }

    public static boolean setUserPassword(Activity activity, User user) {
        // Success means only that a message came back; its content is not read.
        return postUser(activity, ConnectionURLs.getInstance(activity).postUSER_PASSWORD(), user) != null;
    }

    /**
     * The context may be null or no Activity (a service).
     */
    public static Boolean updateUser(Context context, User user) {
        // postUser and checked take a Context, so this also runs without an Activity. In that case
        // checked reads the envelope itself and can show no dialog.
        return postUser(context, ConnectionURLs.getInstance(context).postUSER_UPDATE(), user) != null;
    }

    /**
     * A staff user's token and permission lists are stored here; the caller stores the user.
     */
    public static User login(Activity activity, String mobileNo, String countryCode, String password) {
        long startTime = LoggingWithTime.startTime();
        // The request user carries only the number, country code and password.
        User user = new User();
        user.setMobileNo(mobileNo);
        user.setCountryCode(countryCode);
        user.setPassword(password);
        String message = postUser(activity, ConnectionURLs.getInstance(activity).postUSER_LOGIN(), user);
        // Dropping the request object means a refused or unanswered login returns null rather than
        // the credentials holder.
        user = null;
        if (message != null) {
            try {
                JSONObject answer = new JSONObject(message);
                JsonStringToJava converter = new JsonStringToJava();
                // The user is parsed before anything is stored. If a later key is missing, the
                // stores already made remain, the parsed user is still returned and "Response
                // Error" is shown.
                user = converter.convert_user_json(answer.getString("user"));
                // The token and both permission lists come from the same answer as the user.
                UserStorage.storeAuthenticationToken(activity, answer.getString("authToken"));
                UserStorage.setStoreUserConfig(activity, converter.convert_userconfig_list(answer.getString("storeUserConfig")));
                UserStorage.setOrderProductUserConfig(activity, converter.convert_userconfig_list(answer.getString("orderProductUserConfig")));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                new ConnectionClass().displayError(activity, "Response Error");
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "login", startTime);
        return user;
    }

    /**
     * A serialisation failure returns false without showing any error, unlike postUser, which
     * shows "Input Error".
     */
    public static Boolean updateFireBaseDetails(Context context, Firebase firebase) {
        try {
            return post(context, ConnectionURLs.getInstance(context).postFIREBASE(),
                    new JavaToJsonString().convert_firebase_pojo(firebase)) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Boolean stewardLogout(Activity activity, String userId) {
        // The user id is appended straight after the endpoint URL, and the body is empty.
        return post(activity, ConnectionURLs.getInstance(activity).postSTEWARD_LOGOUT() + userId, "") != null;
    }

    public static boolean submitFeedback(Activity activity, String orderId, FeedBack feedBack) {
        try {
            // The order id is appended to the endpoint URL, and the feedback goes as the JSON
            // body.
            return post(activity, ConnectionURLs.getInstance(activity).postFEEDBACK() + orderId,
                    new JavaToJsonString().convert_feedback_pojo(feedBack)) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null when the list cannot be had.
     */
    public static List<AddressLog> getAddressLogList(Activity activity, String userAccountId) {
        long startTime = LoggingWithTime.startTime();
        // A GET on the addresses endpoint with the account id appended.
        ConnectionClass cc_connection = new ConnectionClass();
        String message = checked(activity, cc_connection.getRequest(activity,
                ConnectionURLs.getInstance(activity).getUSER_ADDRESSES() + userAccountId));
        List<AddressLog> addressLogs = null;
        try {
            // A refused or unanswered request leaves the list null, and checked has already
            // handled any message.
            if (message != null) {
                addressLogs = new JsonStringToJava().convert_addresslog_list(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
            cc_connection.displayError(activity, "Response Error");
        }
        LoggingWithTime.getRunDurnation(TAG, "getAddressLogList", startTime);
        return addressLogs;
    }

    /**
     * The new address's id, or null.
     */
    public static String addShippingAddress(Activity activity, String userAccountId, String addressLogJson) {
        // The address is posted as ready-made JSON, and the checked message is returned unchanged
        // as the id.
        return post(activity, ConnectionURLs.getInstance(activity).postUSER_ADDRESS() + userAccountId, addressLogJson);
    }

    /**
     * A failure to serialise shows "Input Error" and returns null, which callers cannot tell apart
     * from a refused request.
     */
    private static String postUser(Context context, String url, User user) {
        try {
            return post(context, url, new JavaToJsonString().convert_userpojo(user));
        } catch (IOException e) {
            e.printStackTrace();
            new ConnectionClass().displayError(context, "Input Error");
            return null;
        }
    }

    private static User toUser(String message) {
        try {
            // A null message short-circuits to null before any parsing is attempted.
            return message == null ? null : new JsonStringToJava().convert_user_json(message);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String post(Context context, String url, String body) {
        // Every POST in this class passes through checked, so refusals and missing answers are
        // handled in one place.
        return checked(context, new ConnectionClass().postRequest(context, url, body));
    }

    /**
     * The envelope's message, or null. A context that is no Activity can show no dialog, so
     * there a refusal or a forced update only gives null.
     */
    private static String checked(Context context, String response) {
        // A null response means no answer at all, so the error is shown whatever the context.
        if (response == null) {
            new ConnectionClass().displayError(context, "Response Error");
            return null;
        }
        try {
            if (context instanceof Activity) {
                // For an Activity, checkForRequestStatus handles the envelope, and its result is
                // returned as is.
                return checkForRequestStatus((Activity) context, response);
            }
            JSONObject envelope = new JSONObject(response);
            // The message is kept only when "status" is true and "fUpdate" is false. For example,
            // status true with fUpdate true gives null, and a missing key throws into the catch
            // below.
            return envelope.getBoolean("status") && !envelope.getBoolean("fUpdate") ? envelope.getString("message") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that is not a valid envelope shows "Response Error" and gives null.
            new ConnectionClass().displayError(context, "Response Error");
            return null;
        }
    }
}
