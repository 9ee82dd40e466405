// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class ActionItemInvalidException extends Exception {

	public ActionItemInvalidException() {
	}

	public ActionItemInvalidException(String message) {
		super(message);
	}
}
