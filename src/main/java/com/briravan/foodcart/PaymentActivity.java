/*
 * Runs one payment flow and reports its outcome to the fragment that started it. A static start
 * method packs the order, user and address ids, sometimes an amount, and a mode name into an
 * intent, then launches this activity for a result. onCreate reads the mode name and hands the
 * extras to the factory method of the matching payment fragment; an absent or unknown mode cancels
 * at once. The public methods paymentSuccess, paymentFailed, paymentWait and paymentCancelled end
 * the flow, and each goes through finishActivity, which turns the stored outcome into the result
 * intent. The progress methods toggle the toolbar and content loaders, and createSslErrorDialog is
 * a static helper for WebView certificate errors.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.fragments.catelog.OrderSummary;
import com.briravan.foodcart.fragments.payment.CardSwipeFragment;
import com.briravan.foodcart.fragments.payment.InstamojoPaymentFragment;
import com.briravan.foodcart.fragments.payment.InstamojoPaymentLinkFragment;
import com.briravan.foodcart.fragments.payment.PayUbizFragment;
import com.briravan.foodcart.fragments.payment.PayUmoneyFragment;
import com.briravan.foodcart.fragments.payment.PaypalPaymentFragment;
import com.briravan.foodcart.fragments.payment.PaytmFragment;
import com.briravan.foodcart.fragments.payment.SquareUpFragment;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Extra keys that the static start methods write and onCreate reads back; a value only arrives
     * if both sides use the same key.
     */
    private static final String ORDER_ID = "ORDER_ID";
    private static final String USER_ID = "USER_ID";
    private static final String ADDRESS_ID = "ADDRESS_ID";
    private static final String PAY_AMOUNT = "PAY_AMOUNT";
    private static final String PAYMENT_TYPE = "PAYMENT_TYPE";

    /**
     * Keys of the result intent built in finishActivity; FAILUREREASON is present only when a
     * failure reason was recorded.
     */
    public static final String PAYMENTSTATUS = "PAYMENTSTATUS";
    public static final String FAILUREREASON = "FAILUREREASON";

    /**
     * Values stored under PAYMENTSTATUS. A failed payment still returns RESULT_OK, so the caller
     * must read this value, not the result code, to tell failure, success and waiting apart.
     */
    public static final int PAYMENT_FAILED = 0;
    public static final int PAYMENT_SUCCESS = 1;
    public static final int PAYMENT_WAIT = 2;
    private static final String TAG = "PAYMENT_ACTIVITY";

    private Toolbar toolbar;
    private View titleProgressBar;
    private View contentLoadingProgressBarLayout;
    private TextView contentLoadingMessage;
    /**
     * Written by paymentFailed, paymentSuccess or paymentWait just before finishActivity(true)
     * copies it into the result. Its default of 0 equals PAYMENT_FAILED, but each of those paths
     * assigns it first.
     */
    private int payment_result;
    /**
     * Only paymentFailed assigns this field, so after any other outcome it stays null and no
     * FAILUREREASON extra is added.
     */
    private String failedReason;
    String payment_type;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        long start_time = LoggingWithTime.startTime();

        setContentView( R.layout.activity_payment );

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        contentLoadingProgressBarLayout = findViewById(R.id.rl_content_loading_layout);
        // The message view is looked up inside the loading layout, so showProgressbar can change
        // its text whenever that layout exists.
        contentLoadingMessage = (TextView) contentLoadingProgressBarLayout.findViewById(R.id.content_loading_info);

        ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
        // Must run after toolbar is found above, because initToolbar dereferences toolbar and
        // assigns titleProgressBar, which the progress methods use.
        initToolbar(configUtil.getPaymentTitle());

        // params is used without a null check, so the launching intent must carry extras; each
        // static start method below supplies them.
        Bundle params = getIntent().getExtras();

        payment_type = params.getString(PAYMENT_TYPE);

        // The mode extra is compared with an enum constant's name(), which is exactly what the
        // start methods store. For example, startPaypalPayment stores PaymentModes.PAYPAL.name(),
        // and that selects the PayPal branch.
        if ((payment_type != null) && (payment_type.equals(PaymentModes.PAYUMONEY.name()))) {

            PayUmoneyFragment.createFragment(
                    getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID));

        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.INSTAMOJO.name()))) {

            InstamojoPaymentFragment.getInstamojo(
                    getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID));

        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.PAYPAL.name()))) {

            // Only the PayPal and Instamojo-link branches read PAY_AMOUNT; Bundle.getDouble yields
            // 0.0 when that extra is missing.
            PaypalPaymentFragment.startPaypalPayment(
                    getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID),
                    params.getDouble(PAY_AMOUNT));


        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.PAYTM.name()))) {

            PaytmFragment.createFragment(
                    getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID));

        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.INSTAMOJO_LINK.name()))) {

            InstamojoPaymentLinkFragment.getInstamojoLink(
                    getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID),
                    params.getDouble(PAY_AMOUNT));

        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.PAYUBIZ.name()))) {

            PayUbizFragment.createFragment(getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID));

        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.SQUAREUP.name()))) {

            SquareUpFragment.createFragment(getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID));

        } else if ((payment_type != null) && (payment_type.equals(PaymentModes.CARDSWIPE.name()))) {

            CardSwipeFragment.getCardSwipe(
                    getFragmentManager(),
                    params.getString(ORDER_ID),
                    params.getString(USER_ID),
                    params.getString(ADDRESS_ID));

        } else {

            // A null or unrecognised mode creates no payment fragment and ends the activity with
            // RESULT_CANCELED.
            finishActivity(false);
        }


        overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);

        LoggingWithTime.getRunDurnation(TAG, "onCreate", start_time);
    }


    /**
     * true sends RESULT_OK with PAYMENTSTATUS and, if set, FAILUREREASON; false sends
     * RESULT_CANCELED with no data. The result is set before finish() so that it reaches the
     * caller's onActivityResult.
     */
    private void finishActivity( boolean success ) {

        long start_time = LoggingWithTime.startTime();

        if (success) {

            Intent data = new Intent();
            data.putExtra(PAYMENTSTATUS, payment_result);

            if (failedReason != null) {

                data.putExtra(FAILUREREASON, failedReason);
            }

            setResult(Activity.RESULT_OK, data);

        } else {

            setResult(Activity.RESULT_CANCELED);
        }

        // The closing animation is set before finish(), so it applies to this exit.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
        finish();

        LoggingWithTime.getRunDurnation(TAG, "finishActivity", start_time);

    }


    /**
     * Leaves payment_result untouched, because the cancelled result carries no data.
     */
    public void paymentCancelled() {

        finishActivity(false);
    }

    /**
     * Records the reason and PAYMENT_FAILED, then finishes with RESULT_OK. A null reason just
     * omits the FAILUREREASON extra.
     */
    public void paymentFailed(final String reason) {

        long start_time = LoggingWithTime.startTime();

        failedReason = reason;
        payment_result = PAYMENT_FAILED;

        finishActivity(true);

        LoggingWithTime.getRunDurnation(TAG, "paymentFailed", start_time);
    }

    public void paymentSuccess() {

        long start_time = LoggingWithTime.startTime();

        payment_result = PAYMENT_SUCCESS;

        finishActivity(true);

        LoggingWithTime.getRunDurnation(TAG, "paymentSuccess", start_time);
    }

    /**
     * Reports a pending outcome: the caller receives RESULT_OK with PAYMENTSTATUS set to
     * PAYMENT_WAIT (2).
     */
    public void paymentWait() {

        long start_time = LoggingWithTime.startTime();

        payment_result = PAYMENT_WAIT;

        finishActivity(true);

        LoggingWithTime.getRunDurnation(TAG, "paymentWait", start_time);
    }

    /**
     * Shows both the toolbar spinner and the content loader; a null msg falls back to
     * "Loading...". Each view is null-checked because it is only assigned during onCreate and
     * initToolbar.
     */
    public void showProgressbar(String msg) {

        if (titleProgressBar != null) {

            titleProgressBar.setVisibility(View.VISIBLE);
        }

        if (contentLoadingProgressBarLayout != null) {

            if (msg != null) {

                contentLoadingMessage.setText(msg);

            } else {

                contentLoadingMessage.setText("Loading...");
            }

            contentLoadingProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar spinner becomes INVISIBLE and keeps its space in the toolbar, while the content
     * loader becomes GONE and drops out of the layout.
     */
    public void hideProgressbar() {

        if (titleProgressBar != null) {

            titleProgressBar.setVisibility(View.INVISIBLE);
        }

        if (contentLoadingProgressBarLayout != null) {

            contentLoadingProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * super.onBackPressed is never called, so both the back key and the toolbar back area only
     * open a confirmation. Yes cancels through paymentCancelled; No just dismisses the dialog and
     * the payment carries on.
     */
    @Override
    public void onBackPressed() {

        long start_time = LoggingWithTime.startTime();

        String msg = "Are you sure you want to cancel the payment?";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentActivity.this);
        // The dialog is created first and then configured on the instance with setTitle and
        // setButton, not through the builder.
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setTitle("Are you sure?");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                paymentCancelled();
            }

        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }

        });

        alertDialog.show();

        LoggingWithTime.getRunDurnation(TAG, "onBackPressed", start_time);
    }

    /**
     * Called from onCreate once toolbar is assigned. It stores titleProgressBar in a hidden state
     * for the progress methods, hides the title description, tints the back arrow white and routes
     * the back area to onBackPressed.
     */
    private void initToolbar(String str_title) {

        long start_time = LoggingWithTime.startTime();

        titleProgressBar = toolbar.findViewById(R.id.toolbar_progress_bar);
        titleProgressBar.setVisibility(View.INVISIBLE);

        LinearLayout ll_back = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        View tv_title_desc = toolbar.findViewById(R.id.tv_title_desc);


        tv_title_desc.setVisibility(View.GONE);

        ImageUtil.changeImageColorToWhite(this, iv_back);

        tv_title.setText(str_title);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        LoggingWithTime.getRunDurnation(TAG, "initToolbar", start_time);
    }

    /**
     * Starts this activity through the fragment's startActivityForResult, so the outcome arrives
     * in that fragment's onActivityResult under PAYMENT_REQUEST_CODE. This mode passes no amount.
     */
    public static void startPayUmoneyPayment( Fragment fragment, String order_id ,
                                              String user_id, String address_id) {

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.PAYUMONEY.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startPayUmoneyPayment", start_time);
    }

    public static void startPayUbizPayment( Fragment fragment, String order_id ,
                                            String user_id, String address_id) {

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.PAYUBIZ.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startPayUbizPayment", start_time);
    }
    /**
     * Follows the same pattern as above and also puts the amount in as a double extra.
     */
    public static void startInstamojoPayment( Fragment fragment, String order_id ,
                                              String user_id, String address_id, double pay_amount){

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAY_AMOUNT, pay_amount);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.INSTAMOJO.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startInstamojoPayment", start_time);
    }

    /**
     * onCreate reads this amount back and passes it to
     * InstamojoPaymentLinkFragment.getInstamojoLink.
     */
    public static void startInstamojoPaymentViaLink( Fragment fragment, String order_id ,
                                                     String user_id, String address_id, double pay_amount) {

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAY_AMOUNT, pay_amount);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.INSTAMOJO_LINK.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startInstamojoPaymentviaLink", start_time);
    }

    public static void startPaypalPayment( Fragment fragment, String order_id ,
                                           String user_id, String address_id, double pay_amount) {


        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAY_AMOUNT, pay_amount);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.PAYPAL.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startPaypalPayment", start_time);
    }

    /**
     * Takes an OrderSummary instead of a plain Fragment; otherwise the intent has the same shape
     * as startPayUmoneyPayment's, with the PAYTM mode.
     */
    public static void startPaytmPayment( OrderSummary fragment, String order_id ,
                                          String user_id, String address_id ) {

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.PAYTM.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startPaytmPayment", start_time);
    }

    /**
     * Builds the same intent shape with the SQUAREUP mode.
     */
    public static void startSquareUp( OrderSummary fragment, String order_id,
                                      String user_id, String address_id ) {

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.SQUAREUP.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startsquareupPayment", start_time);
    }

    /**
     * Builds the same intent shape with the CARDSWIPE mode.
     */
    public static void startCardSwipePayment( OrderSummary fragment, String order_id,
                                              String user_id, String address_id ) {

        long start_time = LoggingWithTime.startTime();

        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra(ORDER_ID, order_id);
        intent.putExtra(USER_ID, user_id);
        intent.putExtra(ADDRESS_ID, address_id);
        intent.putExtra(PAYMENT_TYPE, PaymentModes.CARDSWIPE.name());
        fragment.startActivityForResult(intent, RequestCodes.PAYMENT_REQUEST_CODE);

        LoggingWithTime.getRunDurnation(TAG, "startCardSwipePayment", start_time);
    }


    /**
     * Shows a dialog for a WebView SSL error. Both buttons, and dismissing it, call
     * handler.cancel(), so the page never loads past a certificate error; only the message text
     * changes with the error type.
     */
    public static void createSslErrorDialog(Context context, WebView view,
                                            final SslErrorHandler handler,
                                            SslError errorCode) {

        long start_time = LoggingWithTime.startTime();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = alertDialogBuilder.create();

        String msg = "SSL Certificate error.";
            // Only the four listed primary errors get a specific message, and any other code keeps
            // the generic one. For example, SSL_EXPIRED yields "The certificate has expired. The
            // page cannot be loaded."
            switch (errorCode.getPrimaryError()) {

                case SslError.SSL_UNTRUSTED:
                    msg = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    msg = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    msg = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    msg = "The certificate is not yet valid.";
                    break;
            }

        msg += " The page cannot be loaded.";

        alertDialog.setTitle("SSL Certificate Error");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                });

    alertDialog.show();

        LoggingWithTime.getRunDurnation(TAG, "createSslErrorDialog", start_time);
    }
}
