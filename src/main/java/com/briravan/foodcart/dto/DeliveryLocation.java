/*
 * Holds one delivery area: its id, name, the stores serving it, two delivery charges, minimum and
 * current order amounts, and delivery slots. It is Java-serializable, and the fixed
 * serialVersionUID keeps stored forms readable after the class changes.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped during parsing, so extra server fields do not cause errors; keys
 * that are absent leave defaults of null or zero.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryLocation implements Serializable{

	private static final long serialVersionUID = 997119153617912261L;
	private long id;
	/**
	 * Both collections stay null until set, and no getter replaces null with an empty collection,
	 * so callers must check for null.
	 */
	private Set<Store> stores;
	private String name;
	private float deliveryCharge;
	private float deliveryCharge2;
    private float minimumOrderAmount;
    private float orderAmount;

	private List<DeliverySlots> deliverySlots; 
	
	
    public List<DeliverySlots> getDeliverySlots() {
		return deliverySlots;
	}
	public void setDeliverySlots(List<DeliverySlots> deliverySlots) {
		this.deliverySlots = deliverySlots;
	}
	public long getId() {
		return id;
	}
	public Set<Store> getStores() {
		return stores;
	}
	public String getName() {
		return name;
	}
	public float getDeliveryCharge() {
		return deliveryCharge;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setStores(Set<Store> stores) {
		this.stores = stores;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDeliveryCharge(float deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}
	public float getMinimumOrderAmount() {
		return minimumOrderAmount;
	}
	public void setMinimumOrderAmount(float minimumOrderAmount) {
		this.minimumOrderAmount = minimumOrderAmount;
	}

	public float getDeliveryCharge2() {
		return deliveryCharge2;
	}
	public void setDeliveryCharge2(float deliveryCharge2) {
		this.deliveryCharge2 = deliveryCharge2;
	}
    public float getOrderAmount() {
		return orderAmount;
	}
    public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

}
