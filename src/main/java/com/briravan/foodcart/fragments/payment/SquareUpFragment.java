/*
 * Shows a hosted payment checkout page in a WebView and turns the page's redirect to a
 * "placeorder" URL into an order confirmation. createFragment puts the order, user and address ids
 * into the arguments and swaps the fragment into the frame. onCreate fetches the gateway request
 * parameters on a background task and loads the returned checkout URL. The WebView client watches
 * each page start: once a "placeorder" URL carries transactionId, referenceId and orderId, those
 * values go as JSON to a payment task, whose result calls the activity's success or failure
 * handler. The host PaymentActivity owns the progress bar that these steps show and hide.
 */
package com.briravan.foodcart.fragments.payment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.asynctasks.PaymentTask;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.SquareUpPaymentRequestFormat;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SquareUpFragment extends Fragment {
    /**
     * Argument keys written by createFragment and read by onCreate; TAG is also the fragment tag
     * used for lookup, besides the log tag.
     */
    private static final String ORDER_ID = "ORDER_ID";
    private static final String USER_ID = "USER_ID";
    private static final String TAG = "SQUAREUP_TAG";
    private static final String ADDRESS_ID = "ADDRESS_ID";

    private PaymentActivity activity;
    private WebView webView;
    private String str_order_id;
    private String str_user_id;
    private String addressId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View squareup_view = inflater.inflate(R.layout.activity_instamojo, container, false);
        // webView must be set here, since onActivityCreated and the fetch task's onPostExecute
        // both dereference it.
        webView = (WebView) squareup_view.findViewById(R.id.web_view_instamojo);
        return squareup_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PaymentActivity or this cast throws; getArguments returns null unless
        // createFragment (or another caller) set arguments.
        activity = (PaymentActivity) getActivity();
        str_order_id = getArguments().getString(ORDER_ID);
        str_user_id = getArguments().getString(USER_ID);
        addressId = getArguments().getString(ADDRESS_ID);

        new AsyncTask<Void, Void, GatewayRequestParams>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.preparing_for_payment));
            }

            @Override
            protected GatewayRequestParams doInBackground(Void... params) {
                // Runs off the main thread because it performs a network request; it may return
                // null, which onPostExecute reports with a toast.
                return OrderConnections.getPaymentDetails(activity, str_order_id, str_user_id, addressId, PaymentModes.SQUAREUP);
            }

            @Override
            protected void onPostExecute(GatewayRequestParams gatewayRequestParams) {
                super.onPostExecute(gatewayRequestParams);
                activity.hideProgressbar();
                // The SQUAREUP mode is expected to yield this concrete type; a null result passes
                // through the cast and reaches the error branch.
                SquareUpPaymentRequestFormat params = (SquareUpPaymentRequestFormat) gatewayRequestParams;
                if (params!=null) {
                    Log.d("Square up Url", params.getCheckoutUrl());
                    webView.loadUrl(params.getCheckoutUrl());
                } else {
                    Toast.makeText(activity, "Error while initializing payment!!!", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        // Clears cached pages and back history so the checkout starts without leftovers from an
        // earlier load in this WebView.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * An instance already registered under TAG is reused as is and keeps its original arguments;
     * only a new instance receives the ids passed here.
     */
    public static void createFragment(FragmentManager manager, String order_id, String userAccountId, String addressId) {
        long start_time = LoggingWithTime.startTime();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new SquareUpFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ORDER_ID, order_id);
                bundle.putString(USER_ID, userAccountId);
                bundle.putString(ADDRESS_ID, addressId);
                fragment.setArguments(bundle);
            }
            // Replacing only when not visible avoids stacking the same screen twice;
            // executePendingTransactions applies the commit immediately instead of on a later
            // main-thread pass.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
                manager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", start_time);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Any URL containing "placeorder" counts as the gateway's return, for example a
            // placeorder page whose query holds transactionId=t1&referenceId=r1&orderId=o1.
            if (url.contains("placeorder")) {
                activity.showProgressbar("Placing order!!!");
                try {
                    URL parsed_url = new URL(url);
                    Map<String, String> query_params = getQueryParams(parsed_url.getQuery());
                    // All three keys must be present; otherwise nothing more happens here and the
                    // progress bar stays until onPageFinished hides it.
                    if (query_params != null &&
                            query_params.containsKey("transactionId") &&
                            query_params.containsKey("referenceId") &&
                            query_params.containsKey("orderId")) {
                        // With the example above this yields a JSON object string with keys
                        // transactionId, referenceId and orderId holding t1, r1 and o1.
                        String gatewayResponse = new JSONObject(query_params).toString();
                        webView.stopLoading();
                        Log.d(TAG, gatewayResponse);
                        // str_order_id is this app's order id from the arguments, separate from
                        // the gateway's orderId inside gatewayResponse.
                        new PaymentTask(activity, str_order_id, str_user_id, gatewayResponse, PaymentModes.SQUAREUP, addressId) {
                            @Override
                            protected void onPostExecute(Boolean bln_result) {
                                super.onPostExecute(bln_result);
                                if (bln_result) {
                                    activity.paymentSuccess();
                                } else {
                                    activity.paymentFailed(null);
                                }
                            }
                        }.execute();
                    }
                } catch (MalformedURLException e) {
                    Log.v(TAG, "SquareUp : Error while parsing query params" + url);
                }
            } else {
                // Every other page shows a progress bar with no message until onPageFinished hides
                // it.
                activity.showProgressbar("");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            long start_time = LoggingWithTime.startTime();
            super.onPageFinished(view, url);
            Log.d(TAG, "square on page finished " + url);
            activity.hideProgressbar();
            LoggingWithTime.getRunDurnation(TAG, "onPageFinished", start_time);
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            // The dialog receives the handler and so decides whether the page load proceeds or is
            // cancelled.
            PaymentActivity.createSslErrorDialog(activity, view, handler, error);
        }
    }

    /**
     * Splits the raw query on "&" and each part on "=", keeping only parts with exactly two
     * pieces, so "a=1&b=&c=x=y" yields just a→1. A null query gives an empty map, values are not
     * URL-decoded, and a repeated key keeps its last value.
     */
    private Map<String, String> getQueryParams(String query) {
        long start_time = LoggingWithTime.startTime();
        Map<String, String> query_pairs = new HashMap<>();
        if (query != null) {
            String[] params = query.split("&");
            for (int i = 0; params != null && i < params.length; i++) {
                String[] param = params[i].split("=");
                if (param.length == 2) {
                    query_pairs.put(param[0], param[1]);
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "getQueryMap", start_time);
        return query_pairs;
    }

}
