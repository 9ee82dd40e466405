/*
 * Validates an XML stream against a W3C XML Schema and collects every problem as a message string
 * instead of throwing. A caller first builds the Schema with getSchema, which loads it either from
 * an http location or from a local file. When that local file is missing, getSchema first extracts
 * it from a supplied zip stream. The caller then passes the Schema to doValidate. The inner error
 * handler and the catch block in doValidate both append to the shared errors list, which is never
 * cleared, so messages from repeated calls pile up.
 */
package com.quatavio.custom.integration.http.schema;

import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.util.FileUtils;
import com.quatavio.ws.QuatavioWS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SchemaValidation {
	public static final Logger LOG = Logger.getLogger(SchemaValidation.class);
	public static final String UNICODE = "US-ASCII";
	public static final String PROTOCOL = "http";
	
	private InputStream xml;
	private String schemaLocation;
	
	/**
	 * Filled by ValidationErrorHandler and by the catch block in doValidate; hasError turns true
	 * as soon as it holds any entry, warnings included.
	 */
	private List<String> errors = new ArrayList<String>();
	
	public SchemaValidation(InputStream  xml, String schemaLocation){
		this.xml = xml;
		this.schemaLocation = schemaLocation;
	}

	public List<String> getErrors() {return errors;}
	public boolean hasError(){ return errors.size() > 0;}
	
	/**
	 * Returns true when errors were found, not when the document is valid. Any exception from
	 * building the validator or from validating, such as a parse failure or an unreadable stream,
	 * becomes one more entry, so callers check the return value rather than catch.
	 */
	public boolean doValidate(Schema schema) throws IOException {
		Source xmlFile = new StreamSource(xml);
		ValidationErrorHandler errorHandler = new ValidationErrorHandler();
		try {
			Validator validator = schema.newValidator();
			// Done before validate so the restriction covers the whole document; an implementation
			// that lacks the property only logs a warning, and validation still runs.
			restrictExternalAccess(validator);
			validator.setErrorHandler(errorHandler);
			validator.validate(xmlFile);
			LOG.info("validation completed against: "+schemaLocation);
			
			if(errors!=null){
				LOG.info(errors.size()+" data errors have been reported.");
			}
		} catch (Exception e) {
			String msg = "The XML checked against [" + schemaLocation + "] is NOT valid! Reason: " + e.getMessage();
			errors.add("Integration Schema Validation Failed. "+msg);
		} 

		return hasError();
	}
	
	private static void restrictExternalAccess(Validator validator) {
		try {
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (SAXException e) {
			LOG.warn("Validator does not support property " + XMLConstants.ACCESS_EXTERNAL_DTD + ": " + e.getMessage());
		}
	}
	
	public Schema getSchema(QuatavioWS client, IntegrationObject io, InputStream xsdZipFileInputStream) throws SAXException, IOException {
		SchemaFactory schemaFactory =
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
		// check for a http schema to download
		if(schemaLocation.startsWith(PROTOCOL)){
			return schemaFactory.newSchema(new URL(schemaLocation));
		}
		
		// looks like a local xsd.
		// check to see if the schema exists on the file system
		String parent = FileUtils.getTempFolderAsParent(schemaLocation);
		File f = new File(parent,schemaLocation);
		// The zip stream is read only on this path, when no extracted copy exists yet under the
		// temp parent folder.
		if(!f.exists()){
			LOG.info("File not found at [" + schemaLocation + "], exploding.");
			
			// Unpack the XSD to its home location to prep for parsing			
			f = io.getXSDExtractedFile(client,schemaLocation,xsdZipFileInputStream);
		}else{
			LOG.info("File found at [" + schemaLocation + "], using existing file");
		}
		return schemaFactory.newSchema(f);
	}
	
	
	/**
	 * Non-static so it writes into the enclosing instance's errors list; none of its callbacks
	 * rethrow, so validation goes on after an error and can report several problems in one pass.
	 */
	public class ValidationErrorHandler implements ErrorHandler{

		@Override
		public void warning(SAXParseException e) throws SAXException {
			add("Warning",e.getMessage());
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			add("Error",e.getMessage());
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			add("Fatal",e.getMessage());			
		}
		
		/**
		 * Example: add("Error", "bad element") stores "Integration Schema Validation Failed.
		 * Error: bad element" followed by a newline.
		 */
		private void add(String type, String msg){
			errors.add(new StringBuilder("Integration Schema Validation Failed. ")
							  .append(type).append(": ").append(msg).append("\n")
							  .toString());			
		}
	}
}
