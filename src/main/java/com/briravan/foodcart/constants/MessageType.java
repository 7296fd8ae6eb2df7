/*
 * Kinds of message: a notification or a location update.
 */
package com.briravan.foodcart.constants;

import java.io.Serializable;

public enum MessageType implements Serializable {
	NOTIFY, LOCATION
}
