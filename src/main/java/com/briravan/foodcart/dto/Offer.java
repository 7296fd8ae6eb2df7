package com.briravan.foodcart.dto;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An offer of the vendor. Only offers listing the selected store are shown; the offer code is what
 * checkout sends to apply it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Serializable {

	private static final long serialVersionUID = -8826115154946614717L;
	/**
	 * This is the code that RequestFormat's offers carry to checkout.
	 */
	private String offerCode;
	private String offerName;
	private String offerDescription;
	/**
	 * Stores the offer applies to; it is compared with the selected store.
	 */
	private List<Store> stores;

	public Offer() {
	}

	public String getOfferCode() {
		return offerCode;
	}

	public void setOfferCode(String offerCode) {
		this.offerCode = offerCode;
	}

	public String getOfferName() {
		return offerName;
	}

	public void setOfferName(String offerName) {
		this.offerName = offerName;
	}

	public String getOfferDescription() {
		return offerDescription;
	}

	public void setOfferDescription(String offerDescription) {
		this.offerDescription = offerDescription;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}
}
