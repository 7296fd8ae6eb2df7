/*
 * Request parameters for a Square checkout. They extend GatewayRequestParams with the checkout
 * URL, an idempotency key, the order as text, shipping and email prefill options and a redirect
 * URL.
 */
package com.briravan.foodcart.dto.payment;

public class SquareUpPaymentRequestFormat extends GatewayRequestParams {

	/**
	 * Fields are package-private, so classes in this package can read or write them directly
	 * without going through the accessors.
	 */
	String checkoutUrl;
	/**
	 * Field and accessor names keep snake_case, so anything deriving property names from these
	 * accessors sees the underscored names.
	 */
	String idempotency_key;
	/**
	 * Held as a String; this class neither builds nor checks its contents.
	 */
	String order;
	/**
	 * Primitive boolean, so it is false until set; its getter is isAsk_for_shipping_address.
	 */
	boolean ask_for_shipping_address;
	String merchant_support_email;
	String pre_populate_buyer_email;
	String pre_populate_shipping_address;
	String redirect_url;

	public String getCheckoutUrl() {
		return checkoutUrl;
	}

	public void setCheckoutUrl(String checkoutUrl) {
		this.checkoutUrl = checkoutUrl;
	}

	public String getIdempotency_key() {
		return idempotency_key;
	}

	public void setIdempotency_key(String idempotency_key) {
		this.idempotency_key = idempotency_key;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isAsk_for_shipping_address() {
		return ask_for_shipping_address;
	}

	public void setAsk_for_shipping_address(boolean ask_for_shipping_address) {
		this.ask_for_shipping_address = ask_for_shipping_address;
	}

	public String getMerchant_support_email() {
		return merchant_support_email;
	}

	public void setMerchant_support_email(String merchant_support_email) {
		this.merchant_support_email = merchant_support_email;
	}

	public String getPre_populate_buyer_email() {
		return pre_populate_buyer_email;
	}

	public void setPre_populate_buyer_email(String pre_populate_buyer_email) {
		this.pre_populate_buyer_email = pre_populate_buyer_email;
	}

	public String getPre_populate_shipping_address() {
		return pre_populate_shipping_address;
	}

	public void setPre_populate_shipping_address(
			String pre_populate_shipping_address) {
		this.pre_populate_shipping_address = pre_populate_shipping_address;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

}
