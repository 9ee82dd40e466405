// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class InvalidContinuationTokenException extends Exception {

	public InvalidContinuationTokenException() {
	}

	public InvalidContinuationTokenException(String message) {
		super(message);
	}
}
