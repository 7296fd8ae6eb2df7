/*
 * Lets a customer pay an order through an Instamojo link. On creation the fragment fetches the
 * gateway parameters from the server, then reveals the link and the share controls, which stay
 * hidden until that fetch returns. The link can be sent by SMS to a typed number or through the
 * system share chooser; a successful SMS, a RESULT_OK return from the chooser, or a tap on Verify
 * starts polling the payment status. Polls run one at a time through statusTask and share the
 * retryAttempts count. Each chain ends in the hosting PaymentActivity's success, failure or wait
 * callbacks, or in a dialog after MAX_RETRY_ATTEMPTS polls.
 */
package com.briravan.foodcart.fragments.payment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.PaymentStatus;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.InstamojoRequestParams;
import com.briravan.foodcart.dto.payment.PaymentStatusResponse;
import com.briravan.foodcart.util.OnClickListener;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class InstamojoPaymentLinkFragment extends Fragment {
    /**
     * Argument keys written by getInstamojoLink and read back in onCreate, so both sides must use
     * the same constants.
     */
    private static final String ORDER_ID = "ORDER_ID";
    private static final String USER_ID = "USER_ID";
    private static final String ADDRESS_ID = "ADDRESS_ID";
    private static final String PAY_AMOUNT = "PAY_AMOUNT";
    /**
     * Serves both as the log tag and as the fragment tag that getInstamojoLink uses to find an
     * existing instance.
     */
    private static final String TAG = "INSTAMOJO_PAYMENT_LINK";
    /**
     * Only the first poll of a chain skips the wait, so ten polls include nine 5 second waits: at
     * least 45 seconds plus request time before the dialog appears.
     */
    private static final int MAX_RETRY_ATTEMPTS = 10;
    private static final long TIME_WAIT_FOR_SUBSEQUENT_REQUESTS = 1000 * 5; // 5 seconds time

    private String str_order_id;
    private String str_user_id;
    private String addressId;
    private String paymentLink;
    private TextView tvPaymentLink;
    private TextView tvShareDesc;
    private Button btnShare;
    private Button btnVerifyPayment;
    private EditText etMobileNo;
    private TextView tvSendVia;
    private PaymentActivity activity;
    private Double payAmount;
    /**
     * Polls made in the current chain. It is raised in doInBackground and set back to 0 by a
     * chooser return or by the dialog's Yes button; the SMS path keeps the earlier count.
     */
    private int retryAttempts;
    /**
     * Non-null while a poll is queued or running, and cleared in onPostExecute, which is what lets
     * a PENDING result chain the next poll.
     */
    private AsyncTask<Void, Void, PaymentStatusResponse> statusTask;
    private AsyncTask<Void, Void, Boolean> smsTask;
    String app_name;
    /**
     * Text that the chooser shares, taken from the server parameters; it stays null until the
     * fetch succeeds.
     */
    String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a PaymentActivity; any other activity throws
        // ClassCastException here.
        activity = (PaymentActivity) getActivity();
        // Arguments are expected from getInstamojoLink; a fragment created without a bundle fails
        // here on getArguments().
        str_order_id = getArguments().getString(ORDER_ID);
        str_user_id = getArguments().getString(USER_ID);
        addressId = getArguments().getString(ADDRESS_ID);
        // getDouble yields 0.0 when the key is absent.
        payAmount = getArguments().getDouble(PAY_AMOUNT);
        app_name = activity.getResources().getString(R.string.app_name);

        // Fetch the payment link once fragment is loaded.
        new AsyncTask<Void, Void, GatewayRequestParams>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.preparing_for_payment));
            }

            @Override
            protected GatewayRequestParams doInBackground(Void... params) {
                // Runs off the main thread; a null result or parameters for another gateway falls
                // into the failure branch below.
                return OrderConnections.getPaymentDetails(activity, str_order_id, str_user_id, addressId, PaymentModes.INSTAMOJO);
            }

            @Override
            protected void onPostExecute(GatewayRequestParams gatewayRequestParams) {
                super.onPostExecute(gatewayRequestParams);
                activity.hideProgressbar();
                // The share controls are shown only when the server returns Instamojo parameters;
                // otherwise the payment fails.
                if (gatewayRequestParams != null && gatewayRequestParams instanceof InstamojoRequestParams) {
                    InstamojoRequestParams params = (InstamojoRequestParams) gatewayRequestParams;
                    Log.d("INSTAMOJO Url",params.getRequestUrl());

                    tvPaymentLink.setText(params.getRequestUrl());
                    paymentLink = params.getRequestUrl();

                    etMobileNo.setVisibility(View.VISIBLE);
                    tvPaymentLink.setVisibility(View.VISIBLE);
                    tvShareDesc.setVisibility(View.VISIBLE);
                    btnShare.setVisibility(View.VISIBLE);
                    tvSendVia.setVisibility(View.VISIBLE);
                    message = params.getPaymentLinkMessage();
                } else {
                    // Passes no message, so the activity gets null as the failure reason.
                    activity.paymentFailed(null);
                }
            }
        }.execute();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View instamojo_view = inflater.inflate(R.layout.activity_instamojo_link, container, false);
        tvPaymentLink = (TextView) instamojo_view.findViewById(R.id.payment_link);
        tvShareDesc = (TextView) instamojo_view.findViewById(R.id.share_desc);
        btnShare = (Button) instamojo_view.findViewById(R.id.share_payment_link);
        tvSendVia = (TextView) instamojo_view.findViewById(R.id.share_payment_link_via);
        etMobileNo = (EditText) instamojo_view.findViewById(R.id.et_mobile_no);
        btnVerifyPayment = (Button) instamojo_view.findViewById(R.id.btn_verify_payment);

        // Every control starts hidden. The fetch reveals all except Verify, which appears only
        // after the share chooser has been opened.
        etMobileNo.setVisibility(View.GONE);
        tvPaymentLink.setVisibility(View.GONE);
        tvShareDesc.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        tvSendVia.setVisibility(View.GONE);
        btnVerifyPayment.setVisibility(View.GONE);
        return instamojo_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The only check is that the trimmed number is not blank; any other text is passed to the
        // server as is.
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                String mobileNo = etMobileNo.getText().toString().trim();
                if (!mobileNo.isEmpty()){
                    sendSMS(mobileNo);
                }else {
                    Toast.makeText(activity, getString(R.string.enter_valid_mobile_no), Toast.LENGTH_LONG).show();
                }


            }
        });

        tvSendVia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                Toast.makeText(activity, getString(R.string.sharing_payment_link), Toast.LENGTH_LONG).show();
                shareThePaymentLink();
                // Verify appears only from this path, so a customer who used SMS relies on the
                // poll started after sending.
                btnVerifyPayment.setVisibility(View.VISIBLE);
            }
        });

        btnVerifyPayment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                getPaymentStatus();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count is reset so that returning from the chooser starts a full round of polls.
        if (requestCode == RequestCodes.SHARE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            retryAttempts =0;
            getPaymentStatus();
        }
    }

    private void sendSMS(final String mobileNo) {
        // Stored so onDestroy can cancel it.
        smsTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressbar(getString(R.string.sending_sms));
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return OrderConnections.sendPaymentLinkAsSMS(activity, mobileNo, str_order_id);

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                activity.hideProgressbar();
                // A sent SMS starts polling right away, because the customer may pay as soon as
                // the link arrives.
                if (result) {
                    getPaymentStatus();
                    Toast.makeText(activity, getString(R.string.sms_sent), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getString(R.string.sms_sending_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    private void shareThePaymentLink() {
        long startTime = LoggingWithTime.startTime();
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, message);
        // The request code is what lets onActivityResult recognise the return from this chooser.
        startActivityForResult(Intent.createChooser(share_intent,"Send Via"), RequestCodes.SHARE_REQUEST_CODE);
        // Measures only the launch of the chooser, not the time the customer spends sharing.
        LoggingWithTime.getRunDurnation(TAG, "shareThePaymentLink", startTime);
    }

    private void getPaymentStatus() {
        // One chain of polls at a time: a second one (the SMS sent again, Verify tapped) would share
        // retryAttempts and step it past the limit; the running chain polls for both.
        if (statusTask != null) {
            return;
        }
        // Equality is enough because the count rises by one per poll and only ever resets to 0.
        // For example, once the tenth poll returns PENDING the count is 10, so the chained call
        // shows the dialog instead of polling again.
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
                        // The first poll of a chain goes out at once; later ones wait so the
                        // server is not queried back to back.
                        if (retryAttempts != 0) {
                            Thread.sleep(TIME_WAIT_FOR_SUBSEQUENT_REQUESTS);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Counted before the request, so a poll whose request fails still uses up an
                    // attempt.
                    retryAttempts++;

                    return OrderConnections.getPaymentStatus(activity, str_order_id);
                }

                @Override
                protected void onPostExecute(PaymentStatusResponse status) {
                    super.onPostExecute(status);
                    // Cleared before branching so that the PENDING branch's call to
                    // getPaymentStatus passes the guard and starts the next poll.
                    statusTask = null;
                    activity.hideProgressbar();
                    // A missing response or status is reported the same way as an unrecognised
                    // status.
                    if (status != null && status.getStatus() != null) {
                        if (status.getStatus().equals(PaymentStatus.PENDING)) {
                            // Re-enters getPaymentStatus, which either waits and polls again or
                            // shows the dialog once the limit is reached.
                            getPaymentStatus();
                        } else if (status.getStatus().equals(PaymentStatus.SUCCESS)) {
                            activity.paymentSuccess();
                        } else if (status.getStatus().equals(PaymentStatus.FAILURE)) {
                            activity.paymentFailed(status.getStatusMessage());
                        } else if (status.getStatus().equals(PaymentStatus.REFUNDED)) {
                            // A refund still ends the flow as a failure, with the refund message
                            // as its reason.
                            activity.paymentFailed(getString(R.string.refund_initiated));
                        } else {
                            activity.paymentFailed(getString(R.string.unexpected_payment_status));
                        }
                    } else {
                        activity.paymentFailed(getString(R.string.unexpected_payment_status));
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polls and the SMS end with the screen: their results would reach a fragment no
        // longer attached.
        if (statusTask != null) {
            // cancel(true) interrupts a poll sleeping in doInBackground, and onPostExecute is then
            // skipped, so no further poll is chained after the fragment is gone.
            statusTask.cancel(true);
        }
        if (smsTask != null) {
            smsTask.cancel(true);
        }
    }

    private void createAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = builder.create();

        // Not cancelable, so the dialog closes only through one of its buttons.
        alertDialog.setCancelable(false);

        alertDialog.setMessage(activity.getString(R.string.dialog_notify_payment));
        alertDialog.setTitle(R.string.payment);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes starts a fresh chain of up to ten polls.
                retryAttempts = 0;
                getPaymentStatus();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No leaves the payment unresolved and hands control to the activity's waiting
                // path.
                activity.paymentWait();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.btntxt_share_again), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
            }
        });

        alertDialog.show();
    }

    /**
     * Shows the payment-link screen for an order; a null manager makes the call do nothing.
     */
    public static void getInstamojoLink(FragmentManager fragmentManager, String str_order_id, String str_user_id, String addressId, Double payAmount) {
        if (fragmentManager != null) {
            // An instance already registered under TAG is reused with the arguments it was first
            // given, so the values passed in this call do not reach it.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new InstamojoPaymentLinkFragment();

                Bundle bundle = new Bundle();
                bundle.putString(ORDER_ID, str_order_id);
                bundle.putString(USER_ID, str_user_id);
                bundle.putString(ADDRESS_ID, addressId);
                bundle.putDouble(PAY_AMOUNT, payAmount);
                fragment.setArguments(bundle);
            }

            // A fragment that is already visible triggers no new transaction.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                // On the back stack, so pressing Back returns to the previous screen.
                transaction.addToBackStack(null);
                transaction.commit();
                // Runs the commit at once, so the fragment's onCreate, and with it the link fetch,
                // starts before this method returns.
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
