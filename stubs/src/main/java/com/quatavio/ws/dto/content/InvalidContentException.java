// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto.content;

public class InvalidContentException extends Exception {

	public InvalidContentException() {
	}

	public InvalidContentException(String message) {
		super(message);
	}
}
