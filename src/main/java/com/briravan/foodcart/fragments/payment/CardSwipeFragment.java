/*
 * Collects a card-swipe reference id that the user types and submits it as a card-swipe payment
 * for one order. The static getCardSwipe places the order, user and address ids in the fragment's
 * arguments and swaps the fragment into the frame container. onCreate reads those ids back,
 * onCreateView finds the input and the button, and onActivityCreated wires the button. A click
 * wraps the reference id in JSON and passes it to PaymentTask, whose boolean result goes to the
 * host PaymentActivity's paymentSuccess or paymentFailed.
 */
package com.briravan.foodcart.fragments.payment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.asynctasks.PaymentTask;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.util.OnClickListener;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import org.json.JSONObject;

public class CardSwipeFragment extends Fragment{

    private PaymentActivity activity;
    private View fragmentView;
    private EditText reference_id;
    private Button submit_btn;
    private String transactionId;

    public static final String TAG = "CARD_SWIPE_FRAGMENT";
    private static final String ORDER_ID = "ORDER_ID";
    private static final String USER_ID = "USER_ID";
    private static final String ORDER_TYPE = "ORDER_TYPE";
    private static final String PAY_AMOUNT = "PAY_AMOUNT";
    private static final String ADDRESS_ID = "ADDRESS_ID";
    private String str_order_id;
    private String str_user_id;
    private String addressId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a PaymentActivity or this cast throws. The arguments must also be set,
        // and getCardSwipe sets them whenever it creates the fragment.
        activity = (PaymentActivity) getActivity();
        str_order_id = getArguments().getString(ORDER_ID);
        str_user_id = getArguments().getString(USER_ID);
        addressId = getArguments().getString(ADDRESS_ID);
        // Clears any progress indicator the activity is showing while this input screen opens.
        activity.hideProgressbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup viewgroup, Bundle savedInstanceState) {
        fragmentView = inflator.inflate(R.layout.card_swipe_dialog, viewgroup, false);
        submit_btn = (Button) fragmentView.findViewById(R.id.dialog_submit);
        reference_id = (EditText) fragmentView.findViewById(R.id.tv_reference_id);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is attached here because onCreateView has already run, so submit_btn and
        // reference_id are set.
        submit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                transactionId = reference_id.getText().toString();

                    // Only an exactly empty field is rejected, so whitespace such as "  " is
                    // submitted as the reference id.
                    if (reference_id.getText().toString().equals("")){
                        Toast.makeText(activity, "Please Enter a valid transaction id...", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json_object = new JSONObject();
                            // For example, typing ABC123 produces the gateway response
                            // {"referenceId":"ABC123"}.
                            json_object.put("referenceId", transactionId);
                            final String gatewayResponse = json_object.toString();

                            if (gatewayResponse != null && !gatewayResponse.isEmpty()) {
                                Log.i(TAG, "User entered Transaction id is: " + transactionId);
                                // The task runs in the background and passes the activity, the ids
                                // read in onCreate, the JSON text and the card-swipe mode.
                                new PaymentTask(activity, str_order_id, str_user_id, gatewayResponse, PaymentModes.CARDSWIPE, addressId) {
                                    @Override
                                    protected void onPostExecute(Boolean bln_result) {
                                        super.onPostExecute(bln_result);

                                        // True reports success; false reports failure with no
                                        // message, so the activity's own handling of a null
                                        // message applies.
                                        if(bln_result) {
                                            activity.paymentSuccess();
                                        } else {
                                            activity.paymentFailed(null);
                                        }
                                    }
                                }.execute();
                            } else {
                                Log.i(TAG, "transaction id is null: " + transactionId);
                                Toast.makeText(activity, "Please Enter a valid transaction id", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A JSON error, or anything thrown while starting the task, is only
                            // logged here.
                            Log.i(TAG, "Error while converting JSON Object to string");
                        }

                    }
            }
        });
    }

    /**
     * Reuses any fragment already registered under TAG, so a new fragment and its argument bundle
     * are built only on the first call. Later ids are ignored while that fragment exists.
     */
    public static void getCardSwipe(FragmentManager fragmentManager, String str_order_id, String str_user_id, String addressId) {
        long startTime = LoggingWithTime.startTime();
        if(fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new CardSwipeFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ORDER_ID, str_order_id);
                bundle.putString(USER_ID, str_user_id);
                bundle.putString(ADDRESS_ID, addressId);
                fragment.setArguments(bundle);
            }

            // Replaces the frame's content and adds the change to the back stack, so Back returns
            // to the previous screen. executePendingTransactions runs the commit at once, so the
            // fragment is attached before this method returns.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        // The elapsed time is logged even when fragmentManager is null and nothing is shown.
        LoggingWithTime.getRunDurnation(TAG, "getCardSwipe", startTime);
    }
}
