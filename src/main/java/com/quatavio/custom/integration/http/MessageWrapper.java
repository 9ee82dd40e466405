/*
 * Collects HTTP message records in insertion order and joins their request or response texts into
 * a single string. Each Message pairs a request text with its later response, a success flag,
 * error text, optional ids and url, and the response format expected. Callers add messages, fill
 * in responses through the setters, then read the combined strings or per-message error summaries.
 * Message equality rests only on request, response and exported record id, and removeMessage
 * relies on it.
 */
package com.quatavio.custom.integration.http;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

// this is a data structure holding one or more messages structures
// this provides the exportedrecordid to be tracked
public class MessageWrapper {
	
	/**
	 * LinkedList keeps messages in the order added, which fixes the order of the joined strings.
	 */
	private LinkedList<Message> messages = new LinkedList<MessageWrapper.Message>();
	
	public void addMessage(final Message m){
		messages.add(m);
	}
	public void removeMessage(final Message m){
		// Removes only the first message equal under Message.equals, so any message with the same
		// request, response and exported record id is removed, not necessarily this instance; a
		// message not in the list leaves it unchanged.
		messages.remove(m);
	}
	
	// concatenates the requests of all messages into one string
	public String toRequestString(){
		// Parts are joined with no separator; a message with a null request adds the text null.
		final StringBuilder bodyBuilder = new StringBuilder();
		for (final Message m : messages){
			bodyBuilder.append(m.getMessageRequest());
		}
		return bodyBuilder.toString();
	}
	/**
	 * Joins responses in list order; a message still lacking a response contributes the text null.
	 */
	public String toResponseString(){
		final StringBuilder bodyBuilder = new StringBuilder();
		for (final Message m : messages){
			bodyBuilder.append(m.getMessageResponse());
		}
		return bodyBuilder.toString();
	}
	
	public static class Message
	{
		public enum ResponseType {
			NONE,
			FLAT,
			JSON,
			XML
		}
		
		private Long requestBoId;
		private Long responseBoId;
		private Long exportedRecordId;
		private Long guiId;
		
		private String messageRequest;
		private String messageResponse;
		/**
		 * Starts empty rather than null so getError shows a blank error until one is set.
		 */
		private String responseError = "";
		private String url;
		private boolean responseSuccessful = false;
		private ResponseType responseType = ResponseType.NONE;
		
		public Message(final Long exportedRecordId, final String messageRequest){
			this.exportedRecordId= exportedRecordId;
			this.messageRequest = messageRequest;
		}
		
		public Message(final Long exportedRecordId, final Long requestBoId,
				final Long responseBoId, final Long guiId, final String messageRequest, 
				final ResponseType responseType){
			this.requestBoId = requestBoId;
			this.responseBoId = responseBoId;
			this.exportedRecordId= exportedRecordId;
			this.guiId = guiId;
			this.messageRequest = messageRequest;
			this.responseType = responseType;
		}
		
		/**
		 * The request text doubles as the url. A blank type keeps NONE; otherwise the name is
		 * matched ignoring case, e.g. json gives JSON, and an unknown name makes valueOf throw
		 * IllegalArgumentException.
		 */
		public Message(final String messageRequest, final String responseType){
			this.messageRequest = messageRequest;
			this.url = messageRequest;
			if(StringUtils.isNotBlank(responseType)) {
				this.responseType = ResponseType.valueOf(responseType.toUpperCase());
			}
		}
		
		public String getUrl() {
			return url;
		}
		public void setUrl(final String url) {
			this.url = url;
		}
		public String getMessageResponse() {
			return messageResponse;
		}
		
		public void setMessageResponse(final String messageResponse) {
			this.messageResponse = messageResponse;
		}
		
		public Long getExportedRecordId() {
			return exportedRecordId;
		}
		
		public String getMessageRequest() {
			return messageRequest;
		}

		public ResponseType getResponseType() {
			return responseType;
		}

		public String getResponseError() {
			return responseError;
		}

		public void setResponseError(final String responseError) {
			this.responseError = responseError;
		}

		public boolean isResponseSuccessful() {
			return responseSuccessful;
		}

		public void setResponseSuccessful(final boolean responseSuccessful) {
			this.responseSuccessful = responseSuccessful;
		}

		public Long getGuiId() {
			return guiId;
		}
		
		public void setGuiId(final Long guiId) {
			this.guiId = guiId;
		}
		
		public Long getRequestBoId() {
			return requestBoId;
		}
		
		public Long getResponseBoId() {
			return responseBoId;
		}
		
		public String getError() {
			final StringBuilder sb = new StringBuilder();
			sb.append("posted to: ")
			.append(getUrl())
			.append(" \n")
			.append("with repsonse: ")
			.append(getMessageResponse())
			.append(" \n")
			.append("and error: ")
			.append(getResponseError());
			return sb.toString();
		}
		/**
		 * Uses the same three fields as equals; since the response is settable, setting it changes
		 * the hash, so a message must not change while held in a hash-based set or map.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((messageRequest == null) ? 0 : messageRequest.hashCode());
			result = prime
					* result
					+ ((messageResponse == null) ? 0 : messageResponse
							.hashCode());
			result = prime
					* result
					+ ((exportedRecordId == null) ? 0 : exportedRecordId.hashCode());
			return result;
		}
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final Message other = (Message) obj;
			if (messageRequest == null) {
				if (other.messageRequest != null) {
					return false;
				}
			} else if (!messageRequest.equals(other.messageRequest)) {
				return false;
			}
			if (messageResponse == null) {
				if (other.messageResponse != null) {
					return false;
				}
			} else if (!messageResponse.equals(other.messageResponse)) {
				return false;
			}
			if (exportedRecordId == null) {
				if (other.exportedRecordId != null) {
					return false;
				}
			} else if (!exportedRecordId.equals(other.exportedRecordId)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "Message [exportedRecordId=" + exportedRecordId
					+ "]";
		}
		
		/**
		 * True only when both ids are present and equal by value, e.g. 7 and 7 gives true, null
		 * and 7 gives false; unboxing avoids comparing Long references.
		 */
		public boolean isUpdateToSameObject() {
			return ((null != requestBoId) && (null != responseBoId)) &&
				(requestBoId.longValue() == responseBoId.longValue());
		}
		
	}
}
