// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class ModuleDoesNotExistException extends Exception {

	public ModuleDoesNotExistException() {
	}

	public ModuleDoesNotExistException(String message) {
		super(message);
	}
}
