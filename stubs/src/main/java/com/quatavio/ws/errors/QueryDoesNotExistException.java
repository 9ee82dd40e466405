// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class QueryDoesNotExistException extends Exception {

	public QueryDoesNotExistException() {
	}

	public QueryDoesNotExistException(String message) {
		super(message);
	}
}
