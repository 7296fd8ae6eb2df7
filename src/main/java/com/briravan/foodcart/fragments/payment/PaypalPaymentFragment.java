/*
 * Runs a PayPal payment for an order through the Braintree Drop-in screen. startPaypalPayment
 * places the fragment in the activity's frame, with the order, user, address and amount as
 * arguments. onActivityCreated fetches gateway details in the background and then starts the
 * Drop-in for a result. onActivityResult turns the Drop-in outcome into a nonce sent through
 * PaymentTask. Progress and outcomes are reported through the host PaymentActivity.
 */
package com.briravan.foodcart.fragments.payment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.asynctasks.PaymentTask;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.PaypalRequestParams;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import org.json.JSONObject;

public class PaypalPaymentFragment extends Fragment {

    /**
     * Also the fragment-manager tag, so startPaypalPayment finds an existing instance instead of
     * adding a second one.
     */
    private static final String TAG = "TAG_PAYPAL";

    /**
     * Argument keys shared by startPaypalPayment, which writes the bundle, and onActivityCreated,
     * which reads it.
     */
    private static final String ORDER_ID = "ORDER_ID";
    private static final String PAY_AMOUNT = "PAY_AMOUNT";
    private static final String USER_ID = "USER_ID";
    private static final String ADDRESS_ID = "ADDRESS_ID";
    PaymentActivity activity;
    String str_order_id;
    double payAmount;
    String str_user_id;
    String addressId;
    /**
     * Kept in a field so onDestroy can cancel the details request.
     */
    AsyncTask<Void, Void, GatewayRequestParams> detailsTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"Payment start screen is created");
        // The cast fails with a ClassCastException if any other activity hosts this fragment.
        activity = (PaymentActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();

        // A missing user or order id stops the flow before any request is made. A null address id
        // is passed on unchanged.
        str_order_id = data.getString(ORDER_ID);
        payAmount = data.getDouble(PAY_AMOUNT,0.00);
        str_user_id = data.getString(USER_ID);
        addressId = data.getString(ADDRESS_ID);
        if(str_user_id == null || str_order_id == null) {
            Log.i(TAG,"Invalid inputs to payment screen from summary fragment");
            activity.paymentFailed("Invalid inputs for payment gateway");
        } else {
            detailsTask = new AsyncTask<Void, Void, GatewayRequestParams>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    activity.showProgressbar(getString(R.string.preparing_for_payment));
                }

                @Override
                protected GatewayRequestParams doInBackground(Void... params) {
                    // Runs off the main thread. A null return is the failure signal that
                    // onPostExecute handles.
                    return OrderConnections.getPaymentDetails(activity, str_order_id, str_user_id,addressId,PaymentModes.PAYPAL);
                }

                @Override
                protected void onPostExecute(GatewayRequestParams gatway_object) {
                    super.onPostExecute(gatway_object);
                    activity.hideProgressbar();
                    // When the details are null, the payment fails with no Drop-in launched.
                    if(gatway_object!=null) {
                        // The cast relies on PaymentModes.PAYPAL yielding a PaypalRequestParams.
                        // Only its client token is needed to build the Drop-in request.
                        PaypalRequestParams gatewayRequestParams = (PaypalRequestParams) gatway_object;
                        DropInRequest dropInRequest = new DropInRequest()
                                .clientToken(gatewayRequestParams.getClientToken());
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult under the same request code.
                        startActivityForResult(dropInRequest.getIntent(activity), RequestCodes.PAYPAL_PAYMENT_REQUEST);
                    } else {
                        activity.paymentFailed(null);
                    }
                }
            }.execute();
        }
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The details end with the screen: the Drop-in can't start from a fragment no longer
        // attached.
        if (detailsTask != null) {
            detailsTask.cancel(true);
        }
    }

     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         long startTime = LoggingWithTime.startTime();
        // Results with any other request code are ignored apart from the timing log.
        if (requestCode == RequestCodes.PAYPAL_PAYMENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG,"Papal response is received");
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                try {

                    // A missing result or nonce throws, so it lands in the catch below and gets
                    // the same error message as a failure while building the JSON.
                    if (result == null || result.getPaymentMethodNonce() == null) {
                        throw new RuntimeException("");
                    } else {
                        JSONObject paymentResponse = new JSONObject();
                        // Only the nonce is forwarded, as JSON. PaymentTask's Boolean result then
                        // picks between success and the placing-order error.
                        paymentResponse.put("nonce", result.getPaymentMethodNonce().getNonce());
                        new PaymentTask(activity,str_order_id,str_user_id,paymentResponse.toString(),
                                PaymentModes.PAYPAL,addressId){
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                if(result) {
                                    activity.paymentSuccess();
                                } else {
                                    activity.paymentFailed(getString(R.string.error_while_placing_order));
                                }
                            }
                        }.execute();
                    }

                } catch (Exception e) {
                    activity.paymentFailed(getString(R.string.error_while_placing_order_2));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the Drop-in is reported as a failed payment rather than a silent
                // return.
                Log.i(TAG,"User cancelled the payment");
                activity.paymentFailed(getString(R.string.payment_failed));
            } else {
                Log.i(TAG,"Payment failed with an exception");
                // Any other result code is treated as an error. The message of the Drop-in's
                // serialized exception becomes the failure text.
                Exception error = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);
                activity.paymentFailed(error.getMessage());
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"onActivityResult",startTime);
    }

    /**
     * An instance already registered under TAG is reused with its original arguments. Only a new
     * instance gets the values passed here.
     */
    public static void startPaypalPayment(FragmentManager fragmentManager,String order_id, String user_id, String addressId, double amount) {
        long startTime = LoggingWithTime.startTime();
        if(fragmentManager!=null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PaypalPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString(PaypalPaymentFragment.ORDER_ID, order_id);
                bundle.putString(PaypalPaymentFragment.USER_ID,user_id);
                bundle.putString(PaypalPaymentFragment.ADDRESS_ID,addressId);
                bundle.putDouble(PaypalPaymentFragment.PAY_AMOUNT, amount);
                fragment.setArguments(bundle);
            }
            // Skipped while the fragment is showing, so a repeated call does not add another
            // back-stack entry.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
                // Runs the commit at once, so the fragment is attached when this method returns.
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"startPaypalPayment",startTime);
    }
}
