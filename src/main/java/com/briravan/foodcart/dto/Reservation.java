package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A dine-in table booking. The status is a ReservationStatus name; the time is epoch milliseconds.
 * A request carries only the store id and the user account id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reservation implements Serializable {

	private static final long serialVersionUID = -1844345031201836019L;
	private String reservationId;
	/**
	 * Primitive, so a request that leaves it out sends 0.
	 */
	private int noOfSeats;
	/**
	 * Kept as a String, so an unknown status name still deserialises.
	 */
	private String status;
	private Store store;
	/**
	 * Epoch milliseconds; 0 when the JSON leaves it out.
	 */
	private long time;
	/**
	 * 0 when no token was given.
	 */
	private long tokenId;
	private UserProfile userProfile;

	public Reservation() {
	}

	public String getReservationId() {
		return reservationId;
	}

	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}

	public int getNoOfSeats() {
		return noOfSeats;
	}

	public void setNoOfSeats(int noOfSeats) {
		this.noOfSeats = noOfSeats;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTokenId() {
		return tokenId;
	}

	public void setTokenId(long tokenId) {
		this.tokenId = tokenId;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}
}
