package com.briravan.foodcart.connections.checkout;

import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Body of the create or modify order request: every cart line plus the applied offer codes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestFormat {

	private List<ProductsAddOns> products;
	/**
	 * Offer codes as Offer.getOfferCode gives them; the Set sends each code only once.
	 */
	private Set<String> offers;

	public RequestFormat() {
	}

	public List<ProductsAddOns> getProducts() {
		return products;
	}

	public void setProducts(List<ProductsAddOns> products) {
		this.products = products;
	}

	public Set<String> getOffers() {
		return offers;
	}

	public void setOffers(Set<String> offers) {
		this.offers = offers;
	}
}
