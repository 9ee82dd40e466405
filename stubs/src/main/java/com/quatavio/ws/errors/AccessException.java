// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class AccessException extends Exception {

	public AccessException() {
	}

	public AccessException(String message) {
		super(message);
	}
}
