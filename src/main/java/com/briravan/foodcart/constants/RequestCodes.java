/*
 * Integer codes that match activity results and permission callbacks to the request that started
 * them; all ten values are distinct. RESULT_OK here holds 1, while Android's Activity.RESULT_OK is
 * -1, so compare a result against whichever of the two was set.
 */
package com.briravan.foodcart.constants;

public class RequestCodes {
    public static final int RESULT_OK = 1;
    public static final int REQUIREMENTS_REQUEST_CODE = 1000;
    public static final int LOCATION_REQUEST_CODE = 2000;
    public static final int PERMISSIONS_REQUEST_LOCATION = 4000;
    public static final int PERMISSIONS_REQUEST_PHONE_CALL=3000;
    public static final int PAYMENT_REQUEST_CODE = 6000;
    public static final int PERMISSIONS_REQUEST_LOCATION_FEEDBACK=5000;
    public static final int PAYPAL_PAYMENT_REQUEST = 7000;
    public static final int MAIN_ACTIVITY_REQUEST_CODE = 8000;
    public static final int SHARE_REQUEST_CODE = 9000;
}
