package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An event of the vendor, listed on the about screens. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Serializable {

	/**
	 * Changing this makes Java-serialized copies of the old class unreadable.
	 */
	private static final long serialVersionUID = -8170775687624834622L;
	private String eventId;
	/**
	 * Relative to the configured image path; null shows no image.
	 */
	private String imageUrl;

	public Event() {
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
