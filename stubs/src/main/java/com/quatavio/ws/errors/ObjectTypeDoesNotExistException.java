// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class ObjectTypeDoesNotExistException extends Exception {

	public ObjectTypeDoesNotExistException() {
	}

	public ObjectTypeDoesNotExistException(String message) {
		super(message);
	}
}
