/*
 * Checked exception that wraps an underlying cause together with its message, keeping both for
 * stack traces.
 */
package com.quatavio.custom.integration.util;

public class PathNotFoundException extends Exception {
	private static final long serialVersionUID = 6042385179264502384L;

	public PathNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
