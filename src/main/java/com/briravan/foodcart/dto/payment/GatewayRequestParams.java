package com.briravan.foodcart.dto.payment;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * What a payment gateway needs to start a payment; each payment mode has its own subclass.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayRequestParams implements Serializable {

	private static final long serialVersionUID = -6270560229398029258L;
	/**
	 * Every subclass inherits this, so each payment mode's parameters carry the url the form goes
	 * to.
	 */
	private String paymentUrl;

	public GatewayRequestParams() {
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}
}
