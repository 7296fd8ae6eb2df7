/*
 * Dine-in order; it adds nothing to Order except its own serialVersionUID.
 */
package com.briravan.foodcart.dto;

public class OrderDineIn extends Order{
	
	private static final long serialVersionUID = 2911211511479574191L;
	
}
