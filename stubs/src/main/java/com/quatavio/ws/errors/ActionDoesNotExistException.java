// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class ActionDoesNotExistException extends Exception {

	public ActionDoesNotExistException() {
	}

	public ActionDoesNotExistException(String message) {
		super(message);
	}
}
