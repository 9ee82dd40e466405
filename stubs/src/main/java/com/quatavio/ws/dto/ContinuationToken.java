// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class ContinuationToken {
	private String tokenString;

	public ContinuationToken() {
	}

	public ContinuationToken(String tokenString) {
		this.tokenString = tokenString;
	}

	public String getTokenString() {
		return tokenString;
	}

	public void setTokenString(String tokenString) {
		this.tokenString = tokenString;
	}
}
