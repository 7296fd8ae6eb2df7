// Stand-in for Braintree's drop-in payment screen, not the real library: with no Braintree or PayPal to reach,
// it answers at once, with an error when the client token is missing, else with a result holding no nonce
// (nothing paid). A test that wants a payment puts its own DropInResult with a nonce into the result.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DropInActivity extends Activity {

    public static final String EXTRA_ERROR = "com.braintreepayments.api.dropin.EXTRA_ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientToken = getIntent().getStringExtra(DropInRequest.EXTRA_CLIENT_TOKEN);
        if (clientToken == null || clientToken.isEmpty()) {
            setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR,
                    new IllegalArgumentException("A client token or tokenization key must be specified")));
        } else {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, new DropInResult()));
        }
        finish();
    }
}
