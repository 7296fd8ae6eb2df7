/*
 * Carries out one gateway payment inside a WebView hosted by PaymentActivity. It asks for the
 * order's request parameters off the main thread, turns them into a hidden HTML POST form aimed at
 * the payment URL, and submits that form once the generated page has finished loading. The calls
 * run in this order: createFragment stores the order, user and address ids as arguments, onCreate
 * reads them, onCreateView finds the WebView, and onActivityCreated configures the WebView and
 * launches the fetch. The fetched payment_url, success_url and failure_url are shared with
 * MyWebViewClient, which checks each finished page against them to submit the form or report
 * success or failure.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.PayUPaymentRequestFormat;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.lang.reflect.Field;

public class PayUmoneyFragment extends Fragment {
    /**
     * Serves as the tag createFragment registers and looks up, and as the log tag for timing and
     * result messages.
     */
    private static final String TAG = "PAYUMONEY_TAG";

    /**
     * Bundle keys written by createFragment and read back in onCreate.
     */
    private static final String ORDER_ID = "ORDER_ID", USER_ID = "USER_ID", ADDRESS_ID = "ADDRESS_ID";


    private WebView webView;

    private PaymentActivity activity;
    /**
     * payment_url, success_url and failure_url are null until onPostExecute gets gateway details.
     * payment_url marks the generated form page; the other two are matched as prefixes of the
     * gateway's final pages.
     */
    private String str_order_id, str_user_id, addressId, payment_url, success_url, failure_url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host has to be a PaymentActivity, since progress display, result callbacks and the
        // SSL dialog all go through it.
        this.activity = (PaymentActivity) getActivity();
        // The ids are read from the Bundle that createFragment sets as arguments.
        str_order_id = getArguments().getString(ORDER_ID);
        str_user_id = getArguments().getString(USER_ID);
        addressId = getArguments().getString(ADDRESS_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View payu_view = inflater.inflate(R.layout.activity_instamojo, container, false);
        // Stored so that onActivityCreated can configure it and MyWebViewClient can load scripts
        // into it and hide it later.
        webView = (WebView) payu_view.findViewById(R.id.web_view_instamojo);
        return payu_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PayUmoneyFragment.MyWebViewClient());
        // Clearing the cache and history before the first load means each payment begins without
        // earlier pages or cached content.
        webView.clearCache(true);
        webView.clearHistory();
        // JavaScript is required because onPageFinished submits the form by loading a javascript:
        // URL that calls clickFunction.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // doInBackground runs the details call off the main thread; onPreExecute and onPostExecute
        // run on the main thread, which is where the activity and the WebView are updated.
        new AsyncTask<Void, Void, GatewayRequestParams>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.preparing_for_payment));
            }

            @Override
            protected GatewayRequestParams doInBackground(Void... params) {
                // Runs off the main thread; a null result means no payment details, and the
                // payment then fails.
                return OrderConnections.getPaymentDetails(activity, str_order_id, str_user_id, addressId, PaymentModes.PAYUMONEY);
            }

            @Override
            protected void onPostExecute(GatewayRequestParams gatewayRequestParams) {
                super.onPostExecute(gatewayRequestParams);
                // The progress bar is hidden whether or not details arrived.
                activity.hideProgressbar();
                if (gatewayRequestParams != null){
                    // The cast relies on the PAYUMONEY mode passed to getPaymentDetails yielding a
                    // PayUPaymentRequestFormat.
                    PayUPaymentRequestFormat payUPaymentRequestFormat = (PayUPaymentRequestFormat) gatewayRequestParams;

                    // Set before the load begins, because MyWebViewClient needs these values when
                    // the generated page finishes.
                    payment_url = payUPaymentRequestFormat.getPaymentUrl();
                    success_url = payUPaymentRequestFormat.getSurl();
                    failure_url = payUPaymentRequestFormat.getFurl();

                    // The payment URL is used as the base URL; onPageFinished recognises the
                    // generated page by comparing the finished URL with payment_url and then
                    // submits the form.
                    webView.loadDataWithBaseURL(payUPaymentRequestFormat.getPaymentUrl(), createPostRequestHtml(payUPaymentRequestFormat), "text/html; charset=UTF-8", null, null);
                } else {
                    // Without details the flow ends in the activity's failure callback, and the
                    // WebView loads nothing.
                    activity.paymentFailed(null);
                }
            }
        }.execute();

        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    /**
     * Builds the self-submitting page, first walking by reflection only the fields declared by the
     * request's own runtime class and writing "" into every non-synthetic field that is null; this
     * changes the object passed in. Besides the fields shared with the other inputs, the form
     * posts service_provider and Authorization as hidden inputs.
     */
    private String createPostRequestHtml(PayUPaymentRequestFormat payUPaymentRequestFormat) {
        long startTime = LoggingWithTime.startTime();
        // Replace null fields with empty strings so the form never posts "null"
        for (Field f : payUPaymentRequestFormat.getClass().getDeclaredFields()) {
            // Allows get and set to read and write each field regardless of its declared access.
            f.setAccessible(true);
            try {
                if (!f.isSynthetic() && f.get(payUPaymentRequestFormat) == null) {
                    f.set(payUPaymentRequestFormat, "");
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field is skipped unchanged and the loop continues; if such a
                // field was null, escapeAttribute renders it as "null".
                e.printStackTrace();
            }
        }

        // clickFunction looks up the form with id inputform and submits it, and this is the only
        // way the form is sent. city, state, country and zipcode are always empty, while every
        // other value is escaped before it is inserted.
        final String html =
                "<!doctype html>\n" +
                        "<html>\n" +
                        "<script type=\"text/javascript\">\n" +
                        "function clickFunction(){\n" +
                        "      var form = document.getElementById(\"inputform\");\n" +
                        "      form.submit();\n" +
                        " }" +
                        "</script>" +
                        "<body>\n" +


                        "\t<form id=\"inputform\" action=\"" + escapeAttribute(payUPaymentRequestFormat.getPaymentUrl()) + "\" method=\"POST\"> \n" +

                        "\t\t<input type=\"hidden\" name=\"service_provider\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getService_provider()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"hash\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getHash()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"Authorization\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getAuthorization()) + "\"/>\n" +

                        "\t\t<input type=\"hidden\" name=\"key\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getKey()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"furl\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getFurl()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"surl\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getSurl()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"udf2\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getUdf2()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"udf3\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getUdf3()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"udf4\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getUdf4()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"udf5\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getUdf5()) + "\"/>\n" +

                        "\t\t<input type=\"hidden\" name=\"udf1\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getUdf1()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"phone\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getPhone()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"email\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getEmail()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"address1\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getAddress1()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"address2\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getAddress2()) + "\"/>\n" +

                        "\t\t<input type=\"hidden\" name=\"city\" value=\"\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"state\" value=\"\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"country\" value=\"\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"zipcode\" value=\"\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"lastname\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getLastname()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"firstname\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getFirstname()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"productinfo\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getProductinfo()) + "\"/>\n" +

                        "\t\t<input type=\"hidden\" name=\"txnid\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getTxnid()) + "\"/>\n" +
                        "\t\t<input type=\"hidden\" name=\"amount\" value=\"" + escapeAttribute(payUPaymentRequestFormat.getAmount()) + "\"/>\n" +

                        "\t</form>\n" +
                        "</body>\n\n" +
                        "</html>";
        LoggingWithTime.getRunDurnation(TAG, "createPostRequestHtml", startTime);

        return html;
    }

    /**
     * String.valueOf maps null to the text "null", which is why nulls are blanked beforehand.
     * htmlEncode escapes quotes, ampersands and angle brackets so the value stays inside its
     * attribute; for example, x<y"z becomes x&lt;y&quot;z.
     */
    private static String escapeAttribute(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            activity.showProgressbar(null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            long startTime = LoggingWithTime.startTime();
            super.onPageFinished(view, url);
            activity.hideProgressbar();
            // The order matters: the generated form page is checked first, then the success
            // prefix, then the failure prefix, and any other page only hides the progress bar.
            // Because startsWith is used, with failure_url F a finished page F + "?status=failed"
            // counts as failure.
            if (url.equals(payment_url)) {
                // Calls the script embedded in the generated page, which posts the form to
                // payment_url.
                webView.loadUrl("javascript:clickFunction()");
            } else if (url.startsWith(success_url)) {
                Log.v(TAG, "Payment successful");
                // On success the WebView is hidden before paymentSuccess is called; on failure
                // paymentFailed is called first and the WebView is hidden afterwards.
                webView.setVisibility(View.INVISIBLE);
                activity.paymentSuccess();
            } else if (url.startsWith(failure_url)) {
                Log.v(TAG, "Payment Failed");
                activity.paymentFailed(null);
                webView.setVisibility(View.INVISIBLE);
            }
            LoggingWithTime.getRunDurnation(TAG, "onPageFinished", startTime);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // PaymentActivity's dialog receives the handler and decides whether the load proceeds
            // or is cancelled.
            PaymentActivity.createSslErrorDialog(activity, view, handler, error);
        }
    }

    /**
     * Puts this fragment into R.id.frame, reusing any instance already registered under TAG. With
     * a null manager only the timing is logged.
     */
    public static void createFragment(FragmentManager fragmentManager, String order_id, String userAccountId, String addressId) {
        long startTime = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            // Arguments are attached only when a new fragment is created; a fragment found by tag
            // keeps its original ids even if other ids are passed in.
            if (fragment == null) {
                fragment = new PayUmoneyFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ORDER_ID, order_id);
                bundle.putString(USER_ID, userAccountId);
                bundle.putString(ADDRESS_ID, addressId);
                fragment.setArguments(bundle);
            }

            // Skipping a fragment that is already visible keeps repeated calls from issuing
            // another replace transaction.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                // Because of the back stack entry, Back restores whatever R.id.frame held before
                // the payment.
                transaction.addToBackStack(null);
                transaction.commit();
                // Forces the commit to run now, so the fragment is attached by the time
                // createFragment returns.
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
