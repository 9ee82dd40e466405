// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class ListDoesNotExistException extends Exception {

	public ListDoesNotExistException() {
	}

	public ListDoesNotExistException(String message) {
		super(message);
	}
}
