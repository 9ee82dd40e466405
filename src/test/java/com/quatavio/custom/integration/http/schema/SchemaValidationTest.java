/*
 * JUnit 3 tests that build a SchemaValidation and load a schema three ways: over http, by a nested
 * relative path and by a bare file name. Two further tests validate a good XML document and a bad
 * one against the loaded schema. Every test passes in the zip stream opened in setUp, which
 * getSchema reads only when the local XSD has not been extracted yet.
 */
package com.quatavio.custom.integration.http.schema;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.http.EchoHandler;
import com.quatavio.custom.integration.http.MockServer;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.ws.QuatavioWS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.validation.Schema;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.BasicConfigurator;
import org.xml.sax.SAXException;

public class SchemaValidationTest extends TestCase {
	
	QuatavioWS client = new QuatavioWSMock();
	IntegrationObject io = new IntegrationObject();
	InputStream is = null;
	
	String location = "blah/testSchema.xsd";

	
	/**
	 * Runs before each test, so each one gets a fresh stream over the bundled schema zip;
	 * configure also sends log4j output to the console.
	 */
	public void setUp(){
		BasicConfigurator.configure();
		is = this.getClass().getResourceAsStream("testSchemas.zip");
	}
	
	
	public void testGetSchemaURL() throws Exception{
		InputStream xml = new ByteArrayInputStream("<hi><blarg></blarg></hi>".getBytes());
		String location = "http://localhost:9999/?mock=testSchema3.xsd";
		// Stopped in finally so the port is released even when getSchema throws.
		MockServer server = new MockServer(new EchoHandler()); // serves ./mock/testSchema3.xsd
		try {
			SchemaValidation sv = new SchemaValidation(xml, location);
			Schema schema = sv.getSchema(client,io,is);
			assertNotNull(schema);
		} finally {
			server.stop();
		}
	}
	
	public void testGetSchemaFile() throws SAXException, IOException{
		InputStream xml = new ByteArrayInputStream("<hi><blarg></blarg></hi>".getBytes());
		SchemaValidation sv = new SchemaValidation(xml, location);
		Schema schema = sv.getSchema(client,io,is);
		assertNotNull(schema);		
	}
	
	public void testGetSchemaFileAtRoot() throws SAXException, IOException{
		InputStream xml = new ByteArrayInputStream("<hi><blarg></blarg></hi>".getBytes());
		SchemaValidation sv = new SchemaValidation(xml, "testSchema3.xsd");
		Schema schema = sv.getSchema(client,io,is);
		assertNotNull(schema);		
	}
	
	public void testDoValidate() throws SAXException, IOException{
		InputStream xml = this.getClass().getResourceAsStream("testSchemaXML.xml");
		SchemaValidation sv = new SchemaValidation(xml, location);
		Schema schema = sv.getSchema(client,io,is);

		// doValidate returns true when errors exist, so true here is a failure, and the collected
		// messages are joined into the failure text.
		if(sv.doValidate(schema)){
			fail("error should not have occurred: "+StringUtils.join(sv.getErrors().toArray(),"\n"));
		}else{
			assertTrue(true);
		}
	}
	
	public void testDoValidateWithErrors() throws SAXException, IOException{
		InputStream xml = this.getClass().getResourceAsStream("testSchemaXML_bad.xml");
		SchemaValidation sv = new SchemaValidation(xml, location);
		Schema schema = sv.getSchema(client, io, is);
		
		if(sv.doValidate(schema)){
			assertTrue(true);
			// The bad document must give exactly three entries in total from handler callbacks and
			// any caught exception; one more or one fewer callback changes this count.
			assertEquals(3, sv.getErrors().size());
		}else{
			fail("error should have occurred.");
		}
	}	
}
