// Stand-in for Braintree's PaymentMethodNonce, not the real library: the one-time nonce string of a payment method.
package com.braintreepayments.api.models;

/**
 * Concrete here; Braintree's is abstract.
 */
public class PaymentMethodNonce {

    private final String mNonce;

    public PaymentMethodNonce(String nonce) {
        mNonce = nonce;
    }

    public String getNonce() {
        return mNonce;
    }
}
