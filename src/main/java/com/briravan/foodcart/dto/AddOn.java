package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One add-on offered with a store product. Unknown JSON properties are ignored. Two add-ons are
 * equal when they name the same add-on product for the same property product, so the same
 * topping priced once per size stays two entries of a Set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOn implements Serializable {

	private static final long serialVersionUID = 5936206671140740117L;
	private String addonProductId;
	/**
	 * Property add-on (e.g. a size) this add-on belongs to; null when it applies to every property.
	 */
	private String propProductId;
	private double price;
	/**
	 * Least number of add-ons to choose from this add-on's category; 0 makes the choice optional.
	 */
	private int min;
	/**
	 * Most add-ons to choose from this add-on's category; -1 means no upper bound.
	 */
	private int max;
	/**
	 * Chosen by default when the product is first customised.
	 */
	private boolean select;

	public AddOn() {
	}

	public String getAddonProductId() {
		return addonProductId;
	}

	public void setAddonProductId(String addonProductId) {
		this.addonProductId = addonProductId;
	}

	public String getPropProductId() {
		return propProductId;
	}

	public void setPropProductId(String propProductId) {
		this.propProductId = propProductId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Price, min, max and select play no part here, so two entries differing only in price count
	 * as the same add-on.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AddOn))
			return false;
		AddOn other = (AddOn) obj;
		return (addonProductId == null ? other.addonProductId == null : addonProductId.equals(other.addonProductId))
				&& (propProductId == null ? other.propProductId == null : propProductId.equals(other.propProductId));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal add-ons hash alike; a null field counts as
		// 0.
		return 31 * (addonProductId == null ? 0 : addonProductId.hashCode())
				+ (propProductId == null ? 0 : propProductId.hashCode());
	}
}
