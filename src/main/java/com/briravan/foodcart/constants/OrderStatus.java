/*
 * Overall order states; COMPLETED is deprecated, so using it draws compiler warnings.
 */
package com.briravan.foodcart.constants;

import java.io.Serializable;

public enum OrderStatus implements Serializable {
	PENDING, PLACED, PROCESSING, SHIPPED, CANCELLED, INPROGRESS, @Deprecated COMPLETED, SELFDINEIN
}
