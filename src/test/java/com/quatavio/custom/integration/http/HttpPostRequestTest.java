/*
 * Checks the Content-Type that HttpPostRequest puts on a POST entity, with and without a request
 * content type set. Each test uses the package-private constructor, turns an XML string into a
 * stream, attaches it to a POST and reads back the entity header.
 */
package com.quatavio.custom.integration.http;

import java.io.InputStream;

import junit.framework.TestCase;

/**
 * Test class for the main methods in HttpPostRequest
 * 
 * 
 */

public class HttpPostRequestTest extends TestCase {

	public void testHandleEntityForMethod_BlankContentType() throws Exception {
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><continueToken/>"
				+ "<results total=\"1\"><result recordId=\"14037385\" associatedRecordId=\"null\""
				+ " boId=\"10028554\"><columns><column><field>TestText1</field><label>"
				+ "<![CDATA[TestText1]]></label><value><![CDATA[\u51fa\u79df]]]></value><displayValue>"
				+ "<![CDATA[\u51fa\u79df]]]></displayValue></column></columns></result></results></query>";

		HttpPostRequest httpPostRequest = new HttpPostRequest();
		// With the no-argument constructor, xslt and the post type stay null, so the message comes
		// back as its own UTF-8 bytes, untransformed.
		InputStream origIs = httpPostRequest.transformToInputStream(message);
		RequestMethod method = new RequestMethod("POST", "http://localhost:9080");
		httpPostRequest.handleEntityForMethod(method, origIs);

		// A blank content type leaves StringEntity's default of text/plain, with the UTF-8 charset
		// passed in.
		assertEquals("Incorrect content-type when IO's request content type field is blank",
				"Content-Type: text/plain; charset=UTF-8", method.getMethodAsPost().getEntity().getContentType()
						.toString());
	}

	public void testHandleEntityForMethod_NotBlankContentType() throws Exception {
		String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><continueToken/>"
				+ "<results total=\"1\"><result recordId=\"14037385\" associatedRecordId=\"null\""
				+ " boId=\"10028554\"><columns><column><field>TestText1</field><label>"
				+ "<![CDATA[TestText1]]></label><value><![CDATA[\u51fa\u79df]]]></value><displayValue>"
				+ "<![CDATA[\u51fa\u79df]]]></displayValue></column></columns></result></results></query>";

		HttpPostRequest httpPostRequest = new HttpPostRequest();
		InputStream origIs = httpPostRequest.transformToInputStream(message);
		RequestMethod method = new RequestMethod("POST", "http://localhost:9080");
		// Must come before handleEntityForMethod, which reads this field when it builds the
		// entity; UTF-8 is still appended as the charset.
		httpPostRequest.setRequestContentType("application/xml");
		httpPostRequest.handleEntityForMethod(method, origIs);

		assertEquals("Incorrect content-type when IO's request content type field is not blank",
				"Content-Type: application/xml; charset=UTF-8", method.getMethodAsPost().getEntity().getContentType()
						.toString());
	}

}
