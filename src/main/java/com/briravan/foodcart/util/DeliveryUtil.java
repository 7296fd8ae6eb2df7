/*
 * Returns true only when the platform string exactly and case-sensitively matches the name of
 * VDELIVER, POSTMATES or VIANDD; null or empty gives false.
 */
package com.briravan.foodcart.util;

import com.briravan.foodcart.constants.DeliveryPlatforms;

public class DeliveryUtil {

    public static boolean validateAndGetDeliveryPlatform(String deliveryPlatform) {
        return deliveryPlatform != null && !deliveryPlatform.isEmpty() && (deliveryPlatform.equals(DeliveryPlatforms.VDELIVER.name()) ||
                deliveryPlatform.equals(DeliveryPlatforms.POSTMATES.name()) || deliveryPlatform.equals(DeliveryPlatforms.VIANDD.name()));

    }
}
