// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class ProjectDoesNotExistException extends Exception {

	public ProjectDoesNotExistException() {
	}

	public ProjectDoesNotExistException(String message) {
		super(message);
	}
}
