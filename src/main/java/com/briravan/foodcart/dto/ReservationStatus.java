/*
 * Reservation stages, from awaiting payment through confirmation to completion or cancellation.
 */
package com.briravan.foodcart.dto;

public enum ReservationStatus {
    AWAITING_PAYMENT_CONFIRMATION,
    PENDING_VENDOR_CONFIRMATION,
    CONFIRMED,
    COMPLETED,
    CANCELLED
}
