// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class InvalidArgumentException extends Exception {

	public InvalidArgumentException() {
	}

	public InvalidArgumentException(String message) {
		super(message);
	}
}
