/*
 * Holds one delivery window and its charge as a plain bean that Jackson fills through the
 * no-argument constructor and setters, skipping unknown JSON properties.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A home-delivery window in milliseconds since local midnight, with its delivery charge (0 for none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreType4Timings implements Serializable {

	private static final long serialVersionUID = -4262556644185574472L;
	/**
	 * Example: a window from 09:00 to 13:30 is startTime 32400000 and endTime 48600000.
	 */
	private long startTime;
	private long endTime;
	private double charge;

	public StoreType4Timings() {
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}
}
