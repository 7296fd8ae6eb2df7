/*
 * Carries a store's answer on whether it can take an order of a given type: open, available and
 * presence flags, a store message, and processing and delivery times. Its simple name matches the
 * constants enum OrderStatus, so imports decide which type a file uses.
 */
package com.briravan.foodcart.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatus {
	/**
	 * The fields are package-private, so other dto classes can read them directly; Jackson fills
	 * them through the public setters.
	 */
	long deliveryTime;
	boolean available;
	String orderType;
	long processingTime;
	String storeId;
	String storeMessage;
	boolean storeOpen;
	boolean presence;
	
	public long getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public boolean isAvailable() {
		return available;
	}
	public void setAvailable(boolean available) {
		this.available = available;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public long getProcessingTime() {
		return processingTime;
	}
	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getStoreMessage() {
		return storeMessage;
	}
	public void setStoreMessage(String storeMessage) {
		this.storeMessage = storeMessage;
	}
	public boolean isStoreOpen() {
		return storeOpen;
	}
	public void setStoreOpen(boolean storeOpen) {
		this.storeOpen = storeOpen;
	}
	public boolean isPresence() {
		return presence;
	}
	public void setPresence(boolean presence) {
		this.presence = presence;
	}
	
}
