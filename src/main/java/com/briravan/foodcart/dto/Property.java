package com.briravan.foodcart.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A product property of the older Product shape.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Property implements Serializable {

	/**
	 * Has no fields, so any JSON properties it receives are ignored.
	 */
	private static final long serialVersionUID = 4343435814187524605L;

	public Property() {
	}
}
