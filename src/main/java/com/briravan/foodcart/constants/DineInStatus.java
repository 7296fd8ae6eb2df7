package com.briravan.foodcart.constants;

import java.io.Serializable;

/**
 * Status for all states of the Dine In Order (between NEW and COMPLETED)
 */
public enum DineInStatus implements Serializable{
	/**
	 * Dine-in states in the listed order.
	 */
	NEW, PROCESSING, INPROGRESS, PAYMENTPENDING, COMPLETED
}
