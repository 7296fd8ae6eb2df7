/*
 * Holds the outcome of a payment status check: a PaymentStatus value, the payment id, a message
 * and the gateway name. Each is set independently and is null until set.
 */
package com.briravan.foodcart.dto.payment;

import com.briravan.foodcart.constants.PaymentStatus;

import java.io.Serializable;

public class PaymentStatusResponse implements Serializable {

	/**
	 * Serialization version; changing it stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 8394703777102917583L;
	private PaymentStatus status;
	private String paymentId;
	private String statusMessage;
	private String gatewayName;

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public PaymentStatus getStatus() {
		return status;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setStatus(PaymentStatus status) {
		this.status = status;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
