/*
 * Pays an order through Paytm by posting a hidden HTML form inside a WebView, then polls the
 * server for the result. createFragment places the fragment with the order, user and address ids.
 * onActivityCreated configures the WebView, fetches the gateway parameters in the background and
 * loads a generated form page. MyWebViewClient submits that form once the page has loaded. When
 * navigation reaches the callback URL, it hides the WebView and starts getPaymentStatus, which
 * repeats while the status is pending. After MAX_RETRY_ATTEMPTS queries, a dialog lets the user
 * poll again or wait.
 */
package com.briravan.foodcart.fragments.payment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.PaymentStatus;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.PaymentStatusResponse;
import com.briravan.foodcart.dto.payment.PaytmRequestParams;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.lang.reflect.Field;

public class PaytmFragment extends Fragment {
    private static final String ORDER_ID = "ORDER_ID";
    private static final String USER_ID = "USER_ID";
    private static final String ADDRESS_ID = "ADDRESS_ID";
    /**
     * Used both as the fragment-manager tag in createFragment and as the log tag.
     */
    private static final String TAG = "PAYTM_TAG";
    /**
     * Pause in milliseconds before each status query after the first in a round, taken on the
     * background thread.
     */
    private static final long TIME_WAIT_FOR_SUBSEQUENT_REQUESTS = 5000;
    /**
     * With 3, a pending payment is queried at most three times per round, about 0, 5 and 10
     * seconds after the callback plus request time, before the dialog appears.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;

    private PaymentActivity activity;
    private String str_order_id;
    private String str_user_id;
    private String addressId;
    /**
     * Saved from the gateway details so MyWebViewClient can tell the generated form page apart
     * from the callback page.
     */
    private String payment_url;
    /**
     * Counts the status queries in the current round. The background task increments it, and the
     * dialog's Yes button resets it to 0.
     */
    private int retryAttempts;
    private String callback_url;
    /**
     * Holds only the latest status poll, so onDestroy cancels that one.
     */
    private AsyncTask<Void, Void, PaymentStatusResponse> statusTask;

    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PaymentActivity) getActivity();
        // The user and address ids feed only the details request. The order id feeds that request
        // and every status poll.
        str_order_id = getArguments().getString(ORDER_ID);
        str_user_id = getArguments().getString(USER_ID);
        addressId = getArguments().getString(ADDRESS_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View paytm_view = inflater.inflate(
                R.layout.activity_instamojo, container, false);
        // Only the WebView from this layout is used by the fragment.
        webView = (WebView) paytm_view.findViewById(R.id.web_view_instamojo);
        return paytm_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        // Configuration has to wait until here because the WebView comes from the layout inflated
        // in onCreateView.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Cache and history are cleared, so the payment session starts without pages kept from an
        // earlier load.
        webView.clearCache(true);
        webView.clearHistory();
        // JavaScript is required because onPageFinished submits the form by calling clickFunction
        // through a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        new AsyncTask<Void, Void, GatewayRequestParams>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.preparing_for_payment));
            }

            @Override
            protected GatewayRequestParams doInBackground(Void... params) {
                return OrderConnections.getPaymentDetails(activity, str_order_id,
                        str_user_id, addressId, PaymentModes.PAYTM);
            }

            @Override
            protected void onPostExecute(GatewayRequestParams gatway_object) {
                super.onPostExecute(gatway_object);
                activity.hideProgressbar();
                if (gatway_object != null) {
                    // With PaymentModes.PAYTM the result is expected to be a PaytmRequestParams,
                    // otherwise this throws a ClassCastException. On null, the payment fails.
                    PaytmRequestParams gatewayRequestParams = (PaytmRequestParams) gatway_object;
                    // Both URLs are stored before loading, because onPageFinished compares against
                    // them as soon as a page finishes.
                    payment_url = gatewayRequestParams.getPaymentUrl();
                    callback_url = gatewayRequestParams.getCallbackUrl();
                    // The payment URL serves as the base URL, so the finished page reports that
                    // URL and onPageFinished recognises it as the form to submit.
                    webView.loadDataWithBaseURL(gatewayRequestParams.getPaymentUrl(),
                            createPostRequestHtml(gatewayRequestParams),
                            "text/html; charset=UTF-8", null, null);
                } else {
                    activity.paymentFailed(null);
                }
            }
        }.execute();
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    private class MyWebViewClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows a progress indicator with no message for each page load in the gateway flow.
            // onPageFinished hides it again.
            activity.showProgressbar(null);
        }

        public void onPageFinished(WebView view, String url) {
            long startTime = LoggingWithTime.startTime();
            super.onPageFinished(view, url);
            activity.hideProgressbar();
            // The first finished page is the generated form, reported under the base URL, so
            // clickFunction posts the form to the gateway.
            if (url.equals(payment_url)) {
                webView.loadUrl("javascript:clickFunction()");
            } else if (url.startsWith(callback_url)){
                webView.setVisibility(View.INVISIBLE);
                getPaymentStatus();
            }
            LoggingWithTime.getRunDurnation(TAG,"onPageFinished",startTime);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The handler is passed on, so the choice to proceed or cancel is made in
            // PaymentActivity's dialog.
            PaymentActivity.createSslErrorDialog(activity, view, handler, error);
        }
    }

    private String createPostRequestHtml(PaytmRequestParams paytmPaymentRequestFormat) {
        long startTime = LoggingWithTime.startTime();
        // getFields returns public fields, including inherited ones. Each non-synthetic null field
        // is set to an empty string, so getters backed by those fields put empty values rather
        // than the text null into the form.
        for (Field f : paytmPaymentRequestFormat.getClass().getFields()) {
            f.setAccessible(true);
            try {
                if (!f.isSynthetic() && f.get(paytmPaymentRequestFormat) == null) {
                    f.set(paytmPaymentRequestFormat, "");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Each gateway parameter goes into a hidden input posted to the payment URL. clickFunction
        // is the hook that onPageFinished calls to submit the form.
        String html_text = "<!doctype html>\n" +
                "<html>\n" +
                "<script type=\"text/javascript\">\n" +
                "function clickFunction(){\n" +
                "      var form = document.getElementById(\"inputform\");\n" +
                "      form.submit();\n" +
                " }" +
                "</script>" +
                "<body>\n" +
                "\t<form id=\"inputform\" action=\"" + paytmPaymentRequestFormat.getPaymentUrl() + "\" method=\"POST\"> \n" +
                "\t\t<input type=\"hidden\" name=\"REQUEST_TYPE\" value=\"" + paytmPaymentRequestFormat.getRequestType() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"MID\" value=\"" + paytmPaymentRequestFormat.getMid() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"ORDER_ID\" value=\"" + paytmPaymentRequestFormat.getOrderId() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"CUST_ID\" value=\"" + paytmPaymentRequestFormat.getCustomerId() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"TXN_AMOUNT\" value=\"" + paytmPaymentRequestFormat.getAmount() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"CHANNEL_ID\" value=\"" + paytmPaymentRequestFormat.getChannelId() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"INDUSTRY_TYPE_ID\" value=\"" + paytmPaymentRequestFormat.getIndustryTypeId() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"WEBSITE\" value=\"" + paytmPaymentRequestFormat.getWebsite() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"CHECKSUMHASH\" value=\"" + paytmPaymentRequestFormat.getChecksumHash() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"MOBILE_NO\" value=\"" + paytmPaymentRequestFormat.getMobileNo() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"EMAIL\" value=\"" + paytmPaymentRequestFormat.getEmail() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"ORDER_DETAILS\" value=\"" + paytmPaymentRequestFormat.getOrderDetails() + "\"/>\n" +
                "\t\t<input type=\"hidden\" name=\"CALLBACK_URL\" value=\"" + paytmPaymentRequestFormat.getCallbackUrl() + "\"/>\n" +
                "\t</form>\n" +
                "</body>\n" +
                "\n" +
                "</html>";
        LoggingWithTime.getRunDurnation(TAG,"createPostRequestHtml",startTime);
        return html_text;
    }

    /**
     * Follows the same reuse rule as the PayPal start method. An instance found under TAG keeps
     * its first arguments, and the transaction runs only while that instance is not visible.
     * executePendingTransactions attaches it before this method returns.
     */
    public static void createFragment(FragmentManager fragmentManager, String str_order_id, String userAccountId, String addressId) {
        long startTime = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PaytmFragment();
                Bundle bundle = new Bundle();
                bundle.putString(PaytmFragment.ORDER_ID, str_order_id);
                bundle.putString(PaytmFragment.USER_ID, userAccountId);
                bundle.putString(PaytmFragment.ADDRESS_ID, addressId);
                fragment.setArguments(bundle);
            }
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"createFragment",startTime);
    }

    public static void clearCookies(Context context) {
        long startTime = LoggingWithTime.startTime();
        // API 22 and later clear cookies through CookieManager directly and flush the removal to
        // storage. Older versions create a CookieSyncManager first and sync it after removing all
        // cookies and session cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        LoggingWithTime.getRunDurnation(TAG,"clearCookies",startTime);
    }


    private void getPaymentStatus() {
        // The limit is checked here rather than inside the task, so a pending result that has used
        // up its attempts shows the dialog instead of querying again.
        if (retryAttempts == MAX_RETRY_ATTEMPTS) {
            createAlertDialog();
            activity.hideProgressbar();
        } else {
            statusTask = new AsyncTask<Void, Void, PaymentStatusResponse>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    activity.showProgressbar(getString(R.string.waiting_for_payment_confirmation));
                }

                @Override
                protected PaymentStatusResponse doInBackground(Void... params) {
                    try {
                        // The first query in a round runs at once, and later ones sleep first.
                        // cancel(true) from onDestroy interrupts the sleep, the query still runs,
                        // and its result goes to onCancelled rather than onPostExecute.
                        if (retryAttempts != 0) {
                            Thread.sleep(TIME_WAIT_FOR_SUBSEQUENT_REQUESTS);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Incremented on the background thread before the query. The next
                    // getPaymentStatus call reads it on the main thread after onPostExecute.
                    retryAttempts++;
                    return OrderConnections.getPaymentStatus(activity, str_order_id);
                }

                @Override
                protected void onPostExecute(PaymentStatusResponse status) {
                    super.onPostExecute(status);
                    activity.hideProgressbar();
                    if (status != null && status.getStatus() != null) {
                        // A pending status starts the next poll. For example, with retryAttempts
                        // at 2, one more query follows after 5 seconds; if that one is pending
                        // too, the count of 3 shows the dialog.
                        if (status.getStatus().equals(PaymentStatus.PENDING)) {
                            getPaymentStatus();
                        } else if (status.getStatus().equals(PaymentStatus.SUCCESS)) {
                            activity.paymentSuccess();
                        } else if (status.getStatus().equals(PaymentStatus.FAILURE)) {
                            activity.paymentFailed(status.getStatusMessage());
                        } else if (status.getStatus().equals(PaymentStatus.REFUNDED)) {
                            // A refunded status is reported as a failed payment with a refund
                            // notice.
                            activity.paymentFailed(getString(R.string.refund_initiated));
                        } else {
                            //Unknown Status received
                            activity.paymentFailed(getString(R.string.unexpected_payment_status));
                        }
                    } else {
                        // A null response, or one without a status, is handled like an unknown
                        // status.
                        activity.paymentFailed(getString(R.string.unexpected_payment_status));
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polls end with the screen: a later one would reach a fragment no longer attached.
        if (statusTask != null) {
            statusTask.cancel(true);
        }
    }

    private void createAlertDialog() {
        // setCancelable(false) keeps the dialog from closing on back or outside taps, so the user
        // has to choose one of the two buttons.
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
        AlertDialog alert_dialog = dialog_builder.create();
        alert_dialog.setCancelable(false);
        alert_dialog.setMessage(activity.getString(R.string.dialog_notify_payment));
        alert_dialog.setTitle(R.string.payment);

        alert_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No hands the order to PaymentActivity's waiting path and polls no
                        // further.
                        activity.paymentWait();
                    }
                });
        alert_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes starts a fresh round. With the counter back at 0, the first query
                        // runs without delay, and up to MAX_RETRY_ATTEMPTS queries follow before
                        // this dialog can return.
                        retryAttempts = 0;
                        getPaymentStatus();
                    }
                });
        alert_dialog.show();
    }
}
