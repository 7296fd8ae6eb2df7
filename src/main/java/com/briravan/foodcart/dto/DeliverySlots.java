package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A bulk-delivery slot. Times are milliseconds since local midnight: an end of 14:00 with a
 * delivery duration of 45 minutes is delivered at 14:45. A start time of 0 means no opening time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliverySlots implements Serializable {

	private static final long serialVersionUID = 7913117903395272314L;
	/**
	 * 14:00 is 50,400,000 ms; adding a 45-minute duration (2,700,000 ms) gives 53,100,000 ms,
	 * which is 14:45.
	 */
	private long startTime;
	private long endTime;
	/**
	 * In milliseconds, added to endTime to get the delivery time.
	 */
	private long deliveryDuration;
	private String slotName;

	public DeliverySlots() {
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

	public long getDeliveryDuration() {
		return deliveryDuration;
	}

	public void setDeliveryDuration(long deliveryDuration) {
		this.deliveryDuration = deliveryDuration;
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}
}
