package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One step of a role's order product status sequence, read from the orderproductstates config.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderstatusButtons implements Serializable {

	private static final long serialVersionUID = -2088780944792023699L;
	/**
	 * The first entry's status is what steward and self dine-in carts give to lines that have no
	 * status yet.
	 */
	private String status;
	private String label;

	public OrderstatusButtons() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
