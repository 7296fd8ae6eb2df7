/*
 * Describes a payment request: amount, purpose, buyer name, phone and email, redirect and webhook
 * targets, and flags for repeated payments and email or SMS notices. The class is deprecated, so
 * any use draws a compiler warning.
 */
package com.briravan.foodcart.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class PaymentRequest {
	/**
	 * amount is a boxed Double, so it stays null until set, whereas the primitive booleans default
	 * to false.
	 */
	private Double amount;
	private String purpose;
	/**
	 * Names use snake_case so Jackson maps them to JSON keys of the same spelling without
	 * annotations.
	 */
	private String buyer_name;
	private String redirect_url;
	private String phone;
	private String email;
	private boolean allow_repeated_payments;
	private boolean send_email;
	private boolean send_sms;
	private String webhook;
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getBuyer_name() {
		return buyer_name;
	}
	public void setBuyer_name(String buyer_name) {
		this.buyer_name = buyer_name;
	}
	public String getRedirect_url() {
		return redirect_url;
	}
	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	

	/**
	 * The is-prefixed boolean getters follow the bean convention Jackson recognises, so the JSON
	 * key stays allow_repeated_payments.
	 */
	public boolean isAllow_repeated_payments() {
		return allow_repeated_payments;
	}
	public void setAllow_repeated_payments(boolean allow_repeated_payments) {
		this.allow_repeated_payments = allow_repeated_payments;
	}
	public boolean isSend_email() {
		return send_email;
	}
	public void setSend_email(boolean send_email) {
		this.send_email = send_email;
	}
	public boolean isSend_sms() {
		return send_sms;
	}
	public void setSend_sms(boolean send_sms) {
		this.send_sms = send_sms;
	}
	public String getWebhook() {
		return webhook;
	}
	public void setWebhook(String webhook) {
		this.webhook = webhook;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
