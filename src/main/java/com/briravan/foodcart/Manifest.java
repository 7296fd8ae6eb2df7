/*
 * Holds the app's message permission name as a compile-time constant.
 */
package com.briravan.foodcart;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.briravan.shahibiryanidarbar.customer.permission.C2D_MESSAGE";
    }
}
