/*
 * Checked exception with a message alone; it stores no cause or other fields.
 */
package com.quatavio.custom.integration.service.query;

public class FieldNotFoundException extends Exception {
	private static final long serialVersionUID = -4118279390612287615L;

	public FieldNotFoundException(String message) {
		super(message);
	}
}
