/*
 * Holds one message about a record, with an optional type and code, and formats it as one line of
 * text. The constructors fill more fields in turn, and setters can change any field later.
 */
package com.quatavio.custom.integration.service;

import org.apache.commons.lang.StringUtils;

public class ErrorHandler {

	public static final String TYPE_ALERT = "Alert";
	public static final String TYPE_ERROR = "Error";

	private String recordId;
	private String type;
	private String code;
	private String message;

	public ErrorHandler(String recordId, String message){
		this.recordId = recordId;
		this.message = message;
	}

	public ErrorHandler(String recordId, String type, String message){
		this.recordId = recordId;
		this.type = type;
		this.message = message;
	}

	public ErrorHandler(String recordId, String type, String code, String message){
		this.recordId = recordId;
		this.type = type;
		this.code = code;
		this.message = message;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Returns null when the message is null or empty, so callers must check before appending.
	 * Record 42, type Error, code E1 and message Bad value give "42 - Error - [E1]Bad value" plus
	 * a newline; an empty type or code is skipped, and a null record id prints as "null".
	 */
	public String toString(){
		if(StringUtils.isEmpty(message)){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(getRecordId()).append(" - ");
		if(StringUtils.isNotEmpty(getType())){
			sb.append(getType()).append(" - ");
		}
		if(StringUtils.isNotEmpty(getCode())){
			sb.append("[").append(getCode()).append("]");	
		}
		sb.append(message).append("\n");		
		return sb.toString();
	}
}
