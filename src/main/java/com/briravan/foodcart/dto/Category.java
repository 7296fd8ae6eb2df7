/*
 * One catalogue node and its child nodes, read and written by JSON, Java serialisation and Parcel.
 * The Parcel constructor mirrors writeToParcel field by field. The nested subCategories travel
 * through writeValue and readValue, so a whole subtree is copied in one call. The two flags go as
 * single bytes.
 */
package com.briravan.foodcart.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A node of the catalogue tree. Unknown JSON properties are ignored. Category types are the
 * CatalogueType names (BASE or ADDON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable, Parcelable {

	/**
	 * Fixed so that Java-serialised category trees stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = -6052735409131186932L;
	private String categoryId;
	private String categoryName;
	private String categoryDescription;
	private String categoryType;
	/**
	 * Relative to the configured image path.
	 */
	private String imagePath;
	private int priority;
	private List<Category> subCategories;
	/**
	 * Marks an add-on category (e.g. size) whose choice filters the other add-ons.
	 */
	private boolean property;
	/**
	 * Shows the name and description on image tiles.
	 */
	private boolean showNameDesc;

	public Category() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected Category(Parcel in) {
		categoryId = in.readString();
		categoryName = in.readString();
		categoryDescription = in.readString();
		categoryType = in.readString();
		imagePath = in.readString();
		priority = in.readInt();
		// readValue returns Object, hence the unchecked cast. Category's class loader lets the
		// nested categories be recreated, and a null list comes back null.
		subCategories = (List<Category>) in.readValue(Category.class.getClassLoader());
		// Booleans travel as one byte each: any nonzero byte reads as true, and writeToParcel
		// writes 1 or 0.
		property = in.readByte() != 0;
		showNameDesc = in.readByte() != 0;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public List<Category> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(List<Category> subCategories) {
		this.subCategories = subCategories;
	}

	public boolean isProperty() {
		return property;
	}

	public void setProperty(boolean property) {
		this.property = property;
	}

	public boolean isShowNameDesc() {
		return showNameDesc;
	}

	public void setShowNameDesc(boolean showNameDesc) {
		this.showNameDesc = showNameDesc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryId);
		dest.writeString(categoryName);
		dest.writeString(categoryDescription);
		dest.writeString(categoryType);
		dest.writeString(imagePath);
		dest.writeInt(priority);
		// writeValue tags the type, so readValue rebuilds the list and each nested Category
		// through its CREATOR, recursively.
		dest.writeValue(subCategories);
		dest.writeByte((byte) (property ? 1 : 0));
		dest.writeByte((byte) (showNameDesc ? 1 : 0));
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
