/*
 * Roles a user account can hold, from superuser to self-service dine-in.
 */
package com.briravan.foodcart.constants;

public enum UserRoles {
	SUPERUSER, STOREUSER, CUSTOMER, STEWARD, KITCHEN, DELIVERYBOY, POS, SELFDINEIN
}
