// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class RecordDoesNotExistException extends Exception {

	public RecordDoesNotExistException() {
	}

	public RecordDoesNotExistException(String message) {
		super(message);
	}
}
