package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A store user's permission on one order status: read lets the user see it, modify also act on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserConfig implements Serializable {

	private static final long serialVersionUID = 6675435955298359328L;
	private String status;
	private boolean read;
	/**
	 * Both default to false when absent from the JSON, which gives the user no access to that
	 * status.
	 */
	private boolean modify;

	public UserConfig() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isModify() {
		return modify;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}
}
