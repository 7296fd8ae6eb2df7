/*
 * Holds one opening window for a store, made of a day and working-from and working-till strings,
 * bound from JSON by Jackson with unknown properties skipped.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreTimings implements Serializable 
{
	
	/**
	 * A fixed value, so Java serialization accepts saved instances after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -7840684614397737242L;
	
	private long id;
	private String workingFrom;
	private String workingTill;
	private String day;
	/**
	 * Links back to the stores that share this timing, while Store holds its timings as a list.
	 */
	private Set<Store> stores;
	
	public long getId() {
		return id;
	}
	
	public String getWorkingFrom() {
		return workingFrom;
	}
	public String getWorkingTill() {
		return workingTill;
	}
	public String getDay() {
		return day;
	}
	public Set<Store> getStores() {
		return stores;
	}
	public void setId(long id) {
		this.id = id;
	}

	public void setWorkingFrom(String workingFrom) {
		this.workingFrom = workingFrom;
	}

	public void setWorkingTill(String workingTill) {
		this.workingTill = workingTill;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setStores(Set<Store> stores) {
		this.stores = stores;
	}

	
	
}
