package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A window in which the store takes reservations, in milliseconds since local midnight. The app
 * reads nothing from it; the fields let a store that carries them be stored as JSON again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReservationTimings implements Serializable {

	private static final long serialVersionUID = -2199725618408776855L;
	/**
	 * Both bounds read as 0, midnight, when absent; for example 9:30 is 34200000.
	 */
	private long startTime;
	private long endTime;

	public ReservationTimings() {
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
}
