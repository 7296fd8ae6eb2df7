package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class AddUserShippingAddress extends AsyncTask<Void, Void, String> {

    public AddUserShippingAddress(Activity activity, String userAccountId, String addressLogJson) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String doInBackground(Void... params) {
        throw new UnsupportedOperationException();
    }
}
