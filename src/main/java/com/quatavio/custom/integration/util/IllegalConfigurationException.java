/*
 * Checked exception whose message passes unchanged to Exception's constructor, with no cause
 * attached.
 */
package com.quatavio.custom.integration.util;

public class IllegalConfigurationException extends Exception {
	private static final long serialVersionUID = -1793317566285107340L;

	public IllegalConfigurationException(String message) {
		super(message);
	}
}
