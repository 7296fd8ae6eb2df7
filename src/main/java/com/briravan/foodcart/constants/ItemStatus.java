/*
 * Per-item states within an order: processing, served or cancelled.
 */
package com.briravan.foodcart.constants;

import java.io.Serializable;

public enum ItemStatus implements Serializable {
PROCESSING, SERVED, CANCELITEM
}
