/*
 * Adds one client token to the common gateway parameters; Jackson fills it through setClientToken
 * and skips any other property the server sends.
 */
package com.briravan.foodcart.dto.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The Braintree client token that opens the PayPal drop-in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaypalRequestParams extends GatewayRequestParams {

	private static final long serialVersionUID = 797469529754612290L;
	private String clientToken;

	public PaypalRequestParams() {
	}

	public String getClientToken() {
		return clientToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}
}
