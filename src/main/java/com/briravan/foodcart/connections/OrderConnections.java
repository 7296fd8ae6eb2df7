package com.briravan.foodcart.connections;

import android.app.Activity;
import android.content.Context;

import com.briravan.foodcart.constants.OrderStatusFlags;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.PaymentModes;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.payment.GatewayRequestParams;
import com.briravan.foodcart.dto.payment.PaymentStatusResponse;

import java.util.List;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class OrderConnections extends Connections {

    public static Order getOrder(Context context, String orderId) {
        throw new UnsupportedOperationException();
    }

    public static List<Order> getOrderHistory(Activity activity, String userId, int page, int size) {
        throw new UnsupportedOperationException();
    }

    public static List<Order> getCurrentOrders(Activity activity, String userId, int page, int size) {
        throw new UnsupportedOperationException();
    }

    public static boolean changeOrderFlag(Context context, String orderId, String userId, OrderStatusFlags orderStatusFlag,
                                          String orderStatusLine, OrderType orderType, long processTime, long deliveryTime) {
        throw new UnsupportedOperationException();
    }

    public static GatewayRequestParams getPaymentDetails(Activity activity, String orderId, String userId, String addressId,
                                                         PaymentModes paymentMode) {
        throw new UnsupportedOperationException();
    }

    public static PaymentStatusResponse getPaymentStatus(Activity activity, String orderId) {
        throw new UnsupportedOperationException();
    }

    public static Boolean sendPaymentLinkAsSMS(Activity activity, String mobileNo, String orderId) {
        throw new UnsupportedOperationException();
    }

    public static Boolean cancelOrder(Activity activity, String orderId, String userId) {
        throw new UnsupportedOperationException();
    }
}
