package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An appointment as the appointment connections once sent it; they no longer make any request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Appointment implements Serializable {

	/**
	 * With no fields, every JSON property is ignored, so any appointment body parses to an empty
	 * object.
	 */
	private static final long serialVersionUID = -7203152203812815011L;

	/**
	 * Jackson needs a no-argument constructor to create it.
	 */
	public Appointment() {
	}
}
