package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * What the catalogue shows of a product. Unknown JSON properties are ignored. Two views are
 * equal when their product ids are, which is what StoreProduct equality rests on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductView implements Serializable {

	private static final long serialVersionUID = 5505111070276528101L;
	private String productId;
	private String productName;
	/**
	 * HTML text.
	 */
	private String productDesc;
	/**
	 * Relative to the configured image path.
	 */
	private String imagePath;
	private Category category;
	/**
	 * A CatalogueType name (BASE or ADDON).
	 */
	private String productType;
	/**
	 * 0 hides the message box, above 0 shows it, and 2 also makes the message required.
	 */
	private int msgVisibility;
	private String messageHint;
	/**
	 * An add-on that is a property (e.g. a size), listed first.
	 */
	private boolean property;

	public ProductView() {
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public int getMsgVisibility() {
		return msgVisibility;
	}

	public void setMsgVisibility(int msgVisibility) {
		this.msgVisibility = msgVisibility;
	}

	public String getMessageHint() {
		return messageHint;
	}

	public void setMessageHint(String messageHint) {
		this.messageHint = messageHint;
	}

	public boolean isProperty() {
		return property;
	}

	public void setProperty(boolean property) {
		this.property = property;
	}

	/**
	 * Equality rests on the product id alone, so views with the same id but different names or
	 * categories are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ProductView))
			return false;
		String otherId = ((ProductView) obj).productId;
		// Two views without an id are equal to each other.
		return productId == null ? otherId == null : productId.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Hashes only the field that equals compares, so equal views hash alike; a missing id
		// hashes to 0.
		return productId == null ? 0 : productId.hashCode();
	}
}
