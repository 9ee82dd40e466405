/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.quatavio.custom.integration.http;

public class InvalidRequestException extends Exception {
	private static final long serialVersionUID = 2948135712077452210L;

	public InvalidRequestException(String message) {
		super(message);
	}
}
