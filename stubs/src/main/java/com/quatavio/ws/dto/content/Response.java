// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto.content;

import javax.activation.DataHandler;

public class Response {
	private DataHandler content;
	private String message;
	private String status;

	public Response() {
	}

	public Response(Content content) {
		this.content = content == null ? null : content.getContent();
	}

	public DataHandler getContent() {
		return content;
	}

	public void setContent(DataHandler content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
