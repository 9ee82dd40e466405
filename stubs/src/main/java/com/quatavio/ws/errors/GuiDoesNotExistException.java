// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.errors;

public class GuiDoesNotExistException extends Exception {

	public GuiDoesNotExistException() {
	}

	public GuiDoesNotExistException(String message) {
		super(message);
	}
}
