package com.briravan.foodcart.dto;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A promotion banner, valid for the stores it lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Promo implements Serializable {

	private static final long serialVersionUID = 6691476959888473122L;
	/**
	 * Relative to the configured image path.
	 */
	private String imagePath;
	/**
	 * Null when the JSON has no stores; Jackson fills it through the setter and the no-argument
	 * constructor.
	 */
	private List<Store> stores;

	public Promo() {
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}
}
