/*
 * Holds the registration that updateFireBaseDetails serialises and posts for this installation. It
 * is a plain field holder with no logic.
 */
package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The push registration of this installation: the Firebase token, the install UUID, the OS and,
 * for a registered user, the user id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Firebase implements Serializable {

	private static final long serialVersionUID = 350321705533182797L;
	private String fireBaseInstanceId;
	/**
	 * A long rather than a Date, and 0 until it is set.
	 */
	private long createdDate;
	/**
	 * The field is named in capitals, with getUUID and setUUID as its accessors.
	 */
	private String UUID;
	private String osType;
	/**
	 * May stay null when no user is known.
	 */
	private String userId;

	public Firebase() {
	}

	public String getFireBaseInstanceId() {
		return fireBaseInstanceId;
	}

	public void setFireBaseInstanceId(String fireBaseInstanceId) {
		this.fireBaseInstanceId = fireBaseInstanceId;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
