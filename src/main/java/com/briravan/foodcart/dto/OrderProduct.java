/*
 * Represents one line of a placed order as parsed from JSON: the catalogue product, its quantity
 * and price, add-ons, taxes, custom message and status. Add-on names, add-on ids and taxes are
 * each held as a single string, not a list, so any splitting is up to the reader.
 */
package com.briravan.foodcart.dto;

import com.briravan.foodcart.constants.ItemStatus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored; absent ones leave quantity and price at 0 and object fields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderProduct implements Serializable {

	private static final long serialVersionUID = -4733923099035037402L;
	private String o_p_id;
	private int quantity;
	private double price;
	private String customizeMessage;
	private String addonNames;
	private String taxes;
	private String addonIds;
	/**
	 * Status is kept twice: as the free-form productStatus string and as the typed itemStatus
	 * enum. Nothing in this class keeps the two consistent.
	 */
	private String productStatus;
	private ItemStatus itemStatus;

	/**
	 * The nested product stays null unless the JSON carried it, so check for null before reading
	 * product details.
	 */
	private StoreProduct storeProduct;

	public ItemStatus getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(ItemStatus itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getCustomizeMessage() {
		return customizeMessage;
	}

	public void setCustomizeMessage(String customizeMessage) {
		this.customizeMessage = customizeMessage;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getO_p_id() {
		return o_p_id;
	}

	public void setO_p_id(String o_p_id) {
		this.o_p_id = o_p_id;
	}

	public int getQuantity() {
		return quantity;
	}

	public StoreProduct getStoreProduct() {
		return storeProduct;
	}

	public void setStoreProduct(StoreProduct storeProduct) {
		this.storeProduct = storeProduct;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getAddonNames() {
		return addonNames;
	}

	public void setAddonNames(String addonNames) {
		this.addonNames = addonNames;
	}

	public String getTaxes() {
		return taxes;
	}

	public void setTaxes(String taxes) {
		this.taxes = taxes;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getAddonIds() {
		return addonIds;
	}

	public void setAddonIds(String addonIds) {
		this.addonIds = addonIds;
	}

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

}
