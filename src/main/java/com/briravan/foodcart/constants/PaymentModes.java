/*
 * Payment methods an order can be settled with, online or in person.
 */
package com.briravan.foodcart.constants;

import java.io.Serializable;

public enum PaymentModes implements Serializable{
    COP, PAYPAL, INSTAMOJO, PAYUMONEY, PAYUBIZ, PAYTM, INSTAMOJO_LINK,SQUAREUP,CARDSWIPE
}
