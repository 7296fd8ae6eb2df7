/*
 * Holds only the account id that orders and reservations send, as a Serializable bean that Jackson
 * fills through its setter; User carries it through parcels by Java serialization.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The part of a user that orders and reservations carry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1452886800054131902L;
	private String userAccountId;

	public UserProfile() {
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}
}
