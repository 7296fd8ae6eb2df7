/*
 * Runs an online gateway payment for one order inside a WebView, then polls the server until the
 * outcome is known. onCreate reads the order, user and address ids from the arguments and fetches
 * the gateway request parameters in the background; a matching result loads its request URL into
 * the WebView. onActivityCreated sets up that WebView with a custom client and JavaScript. The
 * client checks each page start for a redirect carrying payment_id and payment_request_id, then
 * hides the page and calls getPaymentStatus. getPaymentStatus polls repeatedly, hands the outcome
 * to the PaymentActivity host, and shares retryAttempts and statusTask with the confirmation
 * dialog and onDestroy.
 */
package com.briravan.foodcart.fragments.payment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.PaymentStatus;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.InstamojoRequestParams;
import com.briravan.foodcart.dto.payment.PaymentStatusResponse;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InstamojoPaymentFragment extends Fragment {

    private static final String TAG = "Instamojo";

    private WebView webView;

    private static final String ORDER_ID = "ORDER_ID";
    private static final String USER_ID = "USER_ID";
    private static final String ADDRESS_ID = "ADDRESS_ID";

    private String str_order_id;
    private String str_user_id;
    private String addressId;

    private PaymentActivity activity;
    /**
     * Counts the status polls made since the last reset. It is raised on the background thread and
     * reset to 0 by the dialog's Yes button.
     */
    private int retryAttempts;
    private AsyncTask<Void, Void, PaymentStatusResponse> statusTask;
    /**
     * Milliseconds to sleep before every poll except the first.
     */
    private static final long TIME_WAIT_FOR_SUBSEQUENT_REQUEST = 5000;

    private static final int MAX_RETRY_ATTEMPTS = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View instamojo_view = inflater.inflate(R.layout.activity_instamojo, container, false);
        webView = (WebView) instamojo_view.findViewById(R.id.web_view_instamojo);
        return instamojo_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);

        // The host must be a PaymentActivity, and the arguments must be set, as getInstamojo does.
        activity = (PaymentActivity) getActivity();
        str_order_id = getArguments().getString(ORDER_ID);
        str_user_id = getArguments().getString(USER_ID);
        addressId = getArguments().getString(ADDRESS_ID);

        // Fetches the gateway request parameters off the main thread. Only an
        // InstamojoRequestParams result loads a page. Anything else ends the payment as failed.
        new AsyncTask<Void, Void, GatewayRequestParams>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.preparing_for_payment));
            }

            @Override
            protected GatewayRequestParams doInBackground(Void... params) {
                return OrderConnections.getPaymentDetails(activity, str_order_id, str_user_id, addressId, PaymentModes.INSTAMOJO);
            }

            @Override
            protected void onPostExecute(GatewayRequestParams gatewayRequestParams) {
                super.onPostExecute(gatewayRequestParams);
                activity.hideProgressbar();
                if (gatewayRequestParams != null && gatewayRequestParams instanceof InstamojoRequestParams) {
                    InstamojoRequestParams instamojoRequestParams = (InstamojoRequestParams) gatewayRequestParams;
                    Log.d("INSTAMOJO Url", instamojoRequestParams.getRequestUrl());
                    // This runs on the main thread after onCreate has returned, so it relies on
                    // onCreateView having already assigned webView.
                    webView.loadUrl(instamojoRequestParams.getRequestUrl());
                } else {
                    activity.paymentFailed(null);
                }
            }
        }.execute();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private class MyBrowser extends WebViewClient {

        /**
         * Once true, it stays true for this client, so every later page start is stopped and only
         * one polling chain can start.
         */
        boolean paymentCompleted = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each navigated URL in this same WebView, so gateway redirects also pass
            // through onPageStarted.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String str_url) {
            LoggingWithTime.startTime();
            super.onPageFinished(view, str_url);
            // After completion the progress indicator stays up, because the status polls show and
            // hide it from then on.
            if (!paymentCompleted) {
                activity.hideProgressbar();
            }
        }

        @Override
        public void onPageStarted(WebView view, String str_url, Bitmap favicon) {
            super.onPageStarted(view, str_url, favicon);
            Map<String,String> query_params = null;
            activity.showProgressbar(null);
            try {
                // A URL without a query gives a null query and so an empty map. A malformed URL
                // leaves query_params null, and the completion check is skipped.
                URL url = new URL(str_url);
                query_params = getQueryMap(url.getQuery());
            } catch (MalformedURLException e) {
                Log.v(TAG, TAG + " : Error while parsing query params" + str_url);
            }
            // The gateway redirects with payment_id and payment_request_id once the payment is done
            if (!paymentCompleted && query_params != null && query_params.containsKey("payment_id") && query_params.containsKey("payment_request_id")) {
                // Stops and hides the redirect page. The flag is set before polling starts, so
                // another start with the same parameters does not start a second chain.
                webView.stopLoading();
                webView.setVisibility(View.INVISIBLE);
                paymentCompleted = true;
                getPaymentStatus();
            }
            if (paymentCompleted) {
                webView.stopLoading();
            }
        }
    }


    // Polls the payment status; after MAX_RETRY_ATTEMPTS pending replies the user is asked whether to keep waiting.
    private void getPaymentStatus() {
        // With MAX_RETRY_ATTEMPTS at 3, the calls go: poll 1 runs at once (count becomes 1); a
        // pending reply triggers a 5 s sleep and poll 2 (count 2); another pending reply triggers
        // poll 3 (count 3); a third pending reply finds 3 == 3 and shows the dialog.
        if (retryAttempts == MAX_RETRY_ATTEMPTS) {
            createAlertDialog();
            activity.hideProgressbar();
            return;
        }

        // Kept in a field so that onDestroy can cancel the poll that is currently running.
        statusTask = new AsyncTask<Void, Void, PaymentStatusResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.waiting_for_payment_confirmation));
            }

            @Override
            protected PaymentStatusResponse doInBackground(Void... params) {
                try {
                    // The first poll after a start or reset runs without waiting.
                    if (retryAttempts != 0) {
                        Thread.sleep(TIME_WAIT_FOR_SUBSEQUENT_REQUEST);
                    }
                } catch (InterruptedException e) {
                    // An interruption, such as cancel(true) from onDestroy, ends the sleep early.
                    // When a task is cancelled, AsyncTask calls onCancelled instead of
                    // onPostExecute, so no outcome reaches the activity.
                    e.printStackTrace();
                }
                // The count is raised before the request, so it counts polls attempted rather than
                // replies received.
                retryAttempts++;

                return OrderConnections.getPaymentStatus(activity, str_order_id);
            }

            @Override
            protected void onPostExecute(PaymentStatusResponse status) {
                super.onPostExecute(status);
                activity.hideProgressbar();

                // A missing response or a missing status is treated as a failure with the generic
                // unexpected-status message.
                if (status == null || status.getStatus() == null) {
                    activity.paymentFailed(getString(R.string.unexpected_payment_status));
                    return;
                }

                // A pending reply calls getPaymentStatus again, which either schedules another
                // poll or, once the limit is reached, shows the dialog.
                if (status.getStatus().equals(PaymentStatus.PENDING)) {
                    getPaymentStatus();
                    return;
                } else if (status.getStatus().equals(PaymentStatus.SUCCESS)) {
                    activity.paymentSuccess();
                    return;
                } else if (status.getStatus().equals(PaymentStatus.FAILURE)) {
                    activity.paymentFailed(status.getStatusMessage());
                    return;
                } else if (status.getStatus().equals(PaymentStatus.REFUNDED)) {
                    activity.paymentFailed(getString(R.string.refund_initiated));
                    return;
                } else {
                    activity.paymentFailed(getString(R.string.unexpected_payment_status));
                    return;
                }
            }
        };

        statusTask.execute();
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
        // The dialog cannot be dismissed with Back or an outside touch, so the user must choose.
        // No hands control to activity.paymentWait, and Yes resets the count and starts three more
        // polls.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(false);
        alertDialog.setMessage(activity.getString(R.string.dialog_notify_payment));
        alertDialog.setTitle(R.string.payment);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.paymentWait();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting to 0 also makes the next poll run without the initial wait.
                retryAttempts = 0;
                getPaymentStatus();
            }
        });
        alertDialog.show();
    }

    private static final String ORDER_TYPE = "ORDER_TYPE";
    private static final String PAY_AMOUNT = "PAY_AMOUNT";

    /**
     * Splits a URL query into key/value pairs; parts without exactly one '=' are skipped.
     */
    public static Map<String, String> getQueryMap(String query) {
        long startTime = LoggingWithTime.startTime();
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            // For example, "payment_id=P1&payment_request_id=R2&flag" maps payment_id to P1 and
            // payment_request_id to R2, and drops "flag". "a=" is also dropped, because split
            // discards the trailing empty part. Values are not URL-decoded, and a repeated key
            // keeps its last value.
            String[] params = query.split("&");
            for (int i = 0; params != null && i < params.length; i++) {
                String[] param = params[i].split("=");
                if (param.length == 2) {
                    map.put(param[0], param[1]);
                }
            }
        }
        // The elapsed time is logged even for a null query, which returns an empty map.
        LoggingWithTime.getRunDurnation(TAG, "getQueryMap", startTime);
        return map;
    }

    public static void getInstamojo(FragmentManager fragmentManager, String str_order_id, String str_user_id, String addressId) {
        long startTime = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            // Looks the fragment up by this class's own TAG, so an existing instance keeps its
            // original arguments and the new ids are ignored.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new InstamojoPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ORDER_ID, str_order_id);
                bundle.putString(USER_ID, str_user_id);
                bundle.putString(ADDRESS_ID, addressId);
                fragment.setArguments(bundle);
            }

            // Same transaction as in the card-swipe screen: replace the frame, add the change to
            // the back stack, and run the commit at once so the fragment is attached before this
            // method returns.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "getInstamojo", startTime);
    }
}
