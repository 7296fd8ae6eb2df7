package com.briravan.foodcart.connections.checkout;

import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One cart line of the create or modify order request: the product, its quantity, the chosen
 * add-on ids, the customer's message and the line status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductsAddOns {

	/**
	 * Ids of the chosen add-ons; as a Set, each id is sent only once.
	 */
	private Set<String> addons;
	private String productId;
	/**
	 * Boxed, so an unset quantity stays null rather than 0.
	 */
	private Integer qty;
	private String customizeMessage;
	private String status;

	public ProductsAddOns() {
	}

	public Set<String> getAddons() {
		return addons;
	}

	public void setAddons(Set<String> addons) {
		this.addons = addons;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public String getCustomizeMessage() {
		return customizeMessage;
	}

	public void setCustomizeMessage(String customizeMessage) {
		this.customizeMessage = customizeMessage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
