/*
 * Whether a store is open or closed.
 */
package com.briravan.foodcart.constants;

public enum StoreStatus {
    OPENED, CLOSED
}
