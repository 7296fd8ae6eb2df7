package com.briravan.foodcart.asynctasks;

import android.os.AsyncTask;

import com.briravan.foodcart.PaymentActivity;
import com.briravan.foodcart.constants.PaymentModes;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class PaymentTask extends AsyncTask<Void, Void, Boolean> {

    public PaymentTask(PaymentActivity activity, String orderId, String userId, String gatewayResponse,
                       PaymentModes paymentMode, String addressId) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        throw new UnsupportedOperationException();
    }
}
