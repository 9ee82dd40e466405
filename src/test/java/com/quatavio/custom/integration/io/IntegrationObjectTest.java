/*
 * Checks IntegrationObject's getters: setters round-trip the DL module and BO names and the
 * CRLF-separated HTTP post parameters, including an empty value.
 */
package com.quatavio.custom.integration.io;

import junit.framework.TestCase;

public class IntegrationObjectTest extends TestCase {
	
	public void testGetBoName(){
		IntegrationObject io = new IntegrationObject();
		// The display form "Label ( name )" must reduce to just the trimmed name inside the
		// parentheses.
		io.setBoName("People  ( triPeople ) ");
		assertEquals("triPeople", io.getBoName());
	}
	
	public void testGetModuleNameDL(){
		IntegrationObject io = new IntegrationObject();
		io.setModuleNameDL("Geography");
		assertEquals("Geography", io.getModuleNameDL());
	}
	
	public void testGetBoNameDL(){
		IntegrationObject io = new IntegrationObject();
		io.setBoNameDL("triPeople");
		assertEquals("triPeople", io.getBoNameDL());
	}
	
	public void testGetHttpPostParameters(){
		String httpPostParameters = 
			  "name1:value1\r\n"
			+ "name2:value2\r\n"
			+ "name3:\r\n"
			+ "name4:value4";
		IntegrationObject io = new IntegrationObject();
		io.setHttpPostParameters(httpPostParameters);
		assertEquals("Http Post Parameters are incorrect.", httpPostParameters, io.getHttpPostParameters());
	}
	
}
