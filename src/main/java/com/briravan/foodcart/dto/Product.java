/*
 * Base catalogue product with an id, a category and a list of properties.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {
	
	private static final long serialVersionUID = -8414229179291216957L;
	/**
	 * The fields are protected, so subclasses can read and set them directly.
	 */
	protected String productId;
    protected String categoryId;
    protected List<Property> property;

    /**
     * Creates and stores an empty list on the first call when none is set, so this never returns
     * null. Items added to the returned list stay on the product.
     */
    public List<Property> getProperty() {
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

    
    public String getProductId() {
		return productId;
	}

	public void setProductId(String value) {
        this.productId = value;
    }
	
    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String value) {
        this.categoryId = value;
    }

}
