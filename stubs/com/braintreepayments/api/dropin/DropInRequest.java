// Stand-in for Braintree's drop-in DropInRequest, not the real library: its intent starts the DropInActivity stand-in.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";

    private String mClientToken;

    public DropInRequest clientToken(String clientToken) {
        mClientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra(EXTRA_CLIENT_TOKEN, mClientToken);
    }
}
