/*
 * Signals that an integration object's data map could not be retrieved. The IntegrationObject
 * constructors format a fixed message around the object's name, and the others hand their message
 * or cause straight to Exception.
 */
package com.quatavio.custom.integration.io;

public class DataMapNotFoundException extends Exception {

	private static final long serialVersionUID = 5165290240200643284L;
	
	/**
	 * The single %s takes io.getName(), so an object named Orders yields "...integration object
	 * [Orders]. Ensure...".
	 */
	private static final String ERROR_MESSAGE = "Error retrieving data map for integration object [%s]. "
		+ "Ensure Module, Business Object, and Form values are specified on the Data Map tab.";

	public DataMapNotFoundException(IntegrationObject io) {
		this(String.format(ERROR_MESSAGE, io.getName()));
	}
	
	public DataMapNotFoundException(IntegrationObject io, Throwable cause) {
		this(String.format(ERROR_MESSAGE, io.getName()), cause);
	}

	public DataMapNotFoundException(
		String message) {
		super(message);
	}

	public DataMapNotFoundException(
		Throwable cause) {
		super(cause);
	}

	public DataMapNotFoundException(
		String message, Throwable cause) {
		super(message, cause);
	}

}
