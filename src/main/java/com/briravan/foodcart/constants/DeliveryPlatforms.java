/*
 * Names the external platforms an order's delivery can be handed to.
 */
package com.briravan.foodcart.constants;

public enum DeliveryPlatforms {
    VDELIVER, POSTMATES, VIANDD
}
