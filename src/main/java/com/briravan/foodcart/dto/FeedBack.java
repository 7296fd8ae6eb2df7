/*
 * Carries the ratings and comment that submitFeedback serialises as the body of the feedback post,
 * and that Order holds as its comment. It is Serializable only, not Parcelable, so Order's Parcel
 * code stores it through Java serialisation.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's ratings (whole numbers 1 to 5) and comment on an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedBack implements Serializable {

	private static final long serialVersionUID = 8456444364241463885L;
	/**
	 * Ints default to 0 when unset, which lies outside the 1 to 5 range; nothing here enforces
	 * that range.
	 */
	private int appRating;
	private int foodRating;
	private int serviceRating;
	private String comment;

	public FeedBack() {
	}

	public int getAppRating() {
		return appRating;
	}

	public void setAppRating(int appRating) {
		this.appRating = appRating;
	}

	public int getFoodRating() {
		return foodRating;
	}

	public void setFoodRating(int foodRating) {
		this.foodRating = foodRating;
	}

	public int getServiceRating() {
		return serviceRating;
	}

	public void setServiceRating(int serviceRating) {
		this.serviceRating = serviceRating;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
