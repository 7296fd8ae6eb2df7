/*
 * Outcomes a payment can have, including refunded, unknown and pending.
 */
package com.briravan.foodcart.constants;

import java.io.Serializable;

public enum PaymentStatus implements Serializable{
	SUCCESS, FAILURE, REFUNDED, UNKNOWN,PENDING;
}
