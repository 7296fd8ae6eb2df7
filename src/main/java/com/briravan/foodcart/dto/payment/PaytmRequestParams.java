/*
 * Holds the Paytm checkout values that arrive as JSON and are posted as a form to the inherited
 * payment url. Each value is both a public field and a getter/setter pair of the same name, so
 * code can set fields directly and Jackson binds both to one JSON key.
 */
package com.briravan.foodcart.dto.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The Paytm checkout form, posted to the payment url. The fields are public because the form
 * builder blanks the null public fields with "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaytmRequestParams extends GatewayRequestParams {

	/**
	 * Fixed so a serialized object stays readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = -400285018695818942L;
	/**
	 * Renaming a field without its accessors, or the reverse, splits one JSON key into two
	 * properties for Jackson.
	 */
	public String requestType;
	public String mid;
	public String orderId;
	public String customerId;
	/**
	 * Text, so the amount goes into the form exactly as the server wrote it.
	 */
	public String amount;
	public String channelId;
	public String industryTypeId;
	public String website;
	/**
	 * Filled from the server's answer; nothing in this class computes or checks it.
	 */
	public String checksumHash;
	public String mobileNo;
	public String email;
	public String orderDetails;
	public String callbackUrl;

	public PaytmRequestParams() {
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getIndustryTypeId() {
		return industryTypeId;
	}

	public void setIndustryTypeId(String industryTypeId) {
		this.industryTypeId = industryTypeId;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getChecksumHash() {
		return checksumHash;
	}

	public void setChecksumHash(String checksumHash) {
		this.checksumHash = checksumHash;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(String orderDetails) {
		this.orderDetails = orderDetails;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
}
