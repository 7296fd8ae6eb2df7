/*
 * Instamojo gateway request parameters. They add the request and status API addresses, an
 * authentication token, an API key and a payment-link message to those inherited from
 * GatewayRequestParams.
 */
package com.briravan.foodcart.dto.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson 1.x setting: JSON properties with no matching field or setter are skipped during
 * deserialization instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstamojoRequestParams extends GatewayRequestParams {

	/**
	 * Serialization version; changing it stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 3383737266243569301L;
	private String paymentLinkMessage;
	private String requestUrl;
	private String authenticationToken;
	private String apiKey;
	private String statusApi;
	
	public String getPaymentLinkMessage() {
		return paymentLinkMessage;
	}
	public void setPaymentLinkMessage(String paymentLinkMessage) {
		this.paymentLinkMessage = paymentLinkMessage;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public String getAuthenticationToken() {
		return authenticationToken;
	}
	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}
	public String getApiKey() {
		return apiKey;
	}
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	public String getStatusApi() {
		return statusApi;
	}
	public void setStatusApi(String statusApi) {
		this.statusApi = statusApi;
	}
}
