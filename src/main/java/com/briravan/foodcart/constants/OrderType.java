/*
 * Every way an order can be placed, from drive-through to POS.
 */
package com.briravan.foodcart.constants;

import java.io.Serializable;

public enum OrderType implements Serializable{
	DRIVETHRU, PICKUP, HOMEDELIVERY, RESERVATION, STEWARD, BULKDELIVERY, DINEIN,SELFDINEIN ,POS
}
