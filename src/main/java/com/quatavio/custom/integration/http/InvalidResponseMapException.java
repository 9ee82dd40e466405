/*
 * Checked exception with an optional message and cause, so every caller must catch or declare it.
 */
package com.quatavio.custom.integration.http;

public class InvalidResponseMapException extends Exception {
	private static final long serialVersionUID = 8693310503134280254L;

	/**
	 * The no-argument form leaves both message and cause null.
	 */
	public InvalidResponseMapException() {
	}

	public InvalidResponseMapException(String message) {
		super(message);
	}

	public InvalidResponseMapException(Throwable cause) {
		super(cause);
	}

	public InvalidResponseMapException(String message, Throwable cause) {
		super(message, cause);
	}

}
