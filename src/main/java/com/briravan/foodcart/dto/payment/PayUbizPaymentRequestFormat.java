/*
 * Holds the PayUbiz checkout values that arrive as JSON and are posted as a form to the inherited
 * payment url. Jackson fills the private fields through the setters and skips unknown properties,
 * so an answer that also carries service_provider or authorization still parses.
 */
package com.briravan.foodcart.dto.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The PayUbiz checkout form, posted to the payment url. Only String fields may be declared here:
 * the form builder blanks every null declared field with "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayUbizPaymentRequestFormat extends GatewayRequestParams {

	/**
	 * Fixed so a serialized object stays readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 5839882963276632552L;
	/**
	 * These eighteen fields match the PayUmoney form field for field, but the class does not
	 * extend it; a change to one form is not carried to the other.
	 */
	private String hash;
	private String key;
	private String furl;
	private String surl;
	/**
	 * Each of udf1 to udf5 binds to the JSON key of the same name through its getter and setter.
	 */
	private String udf1;
	private String udf2;
	private String udf3;
	private String udf4;
	private String udf5;
	private String phone;
	private String email;
	private String address1;
	private String address2;
	private String lastname;
	private String firstname;
	private String productinfo;
	private String txnid;
	/**
	 * Kept as text, so the amount reaches the form exactly as the server sent it, with no rounding
	 * by the app.
	 */
	private String amount;

	public PayUbizPaymentRequestFormat() {
	}

	/**
	 * Jackson needs these setters to fill the private fields; without one, that field stays null
	 * after parsing, and ignoreUnknown means no error says so.
	 */
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFurl() {
		return furl;
	}

	public void setFurl(String furl) {
		this.furl = furl;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public String getUdf1() {
		return udf1;
	}

	public void setUdf1(String udf1) {
		this.udf1 = udf1;
	}

	public String getUdf2() {
		return udf2;
	}

	public void setUdf2(String udf2) {
		this.udf2 = udf2;
	}

	public String getUdf3() {
		return udf3;
	}

	public void setUdf3(String udf3) {
		this.udf3 = udf3;
	}

	public String getUdf4() {
		return udf4;
	}

	public void setUdf4(String udf4) {
		this.udf4 = udf4;
	}

	public String getUdf5() {
		return udf5;
	}

	public void setUdf5(String udf5) {
		this.udf5 = udf5;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getProductinfo() {
		return productinfo;
	}

	public void setProductinfo(String productinfo) {
		this.productinfo = productinfo;
	}

	public String getTxnid() {
		return txnid;
	}

	public void setTxnid(String txnid) {
		this.txnid = txnid;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
