/*
 * Twelve delivery states; reordering them changes each constant's ordinal().
 */
package com.briravan.foodcart.dto.Delivery;

import java.io.Serializable;

public enum DeliveryPlatformStatus implements Serializable {

	PLACED, PENDING, FAILED, UNASSIGNED, ASSIGNED, REACHED_PICKUP_POINT, PICKED_UP, REACHED_DELIVERY_POINT, DELIVERED, RESCHEDULE, RETURNED, CANCELLED;

}
