package com.briravan.foodcart.constants;

/**
 * Checkout and store-request states, followed by payment outcome states; the comments below
 * describe each one.
 */
public enum OrderStatusFlags {

    // Checkout
    CHECKOUT,

    // Store is closed. No Store Request will be generated.
    STORE_CLOSED,

    // Store is open and Store Request will be generated.
    STORE_REQUEST,

    // Store Request was successfully generated and the App is waiting for some response.
    STORE_REQUEST_RECEIVED,

    // Store responded to Store Request
    STORE_RESPONDED,

    // Store Request was accepted by the Store.
    STORE_ACCEPTED,

    // Store Request was ReSuggested by the Store.
    STORE_RESUGGESTED,

    // Store Request was declined by the Store.
        STORE_DENIED,

    //Store auto-accepted the request
    STORE_AUTO_ACCEPTED,

    // Order is placed and waiting for the Payment.
    PAYMENT_PENDING,

    // Order is placed and waited but payment has been cancelled.
    PAYMENT_CANCELLED,

    // Order is placed but payment failed.
    PAYMENT_FAILED,

    // Order is placed and Payment is done successfully.
    PAYMENT_DONE;


}
