package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A window in which a product can be ordered, in epoch milliseconds. For a relative product the
 * values are offsets from now and a negative end means no end.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductAvailabilityTimings implements Serializable {

	private static final long serialVersionUID = -6033465048125748392L;
	/**
	 * Both are primitives, so a value missing from the JSON reads as 0: the epoch, or for a
	 * relative product, now.
	 */
	private long startDay;
	private long endDay;

	public ProductAvailabilityTimings() {
	}

	public long getStartDay() {
		return startDay;
	}

	public void setStartDay(long startDay) {
		this.startDay = startDay;
	}

	public long getEndDay() {
		return endDay;
	}

	public void setEndDay(long endDay) {
		this.endDay = endDay;
	}
}
