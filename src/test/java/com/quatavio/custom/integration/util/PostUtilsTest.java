/*
 * Tests how PostUtils turns one result row into HTTP request forms: a query string, form-encoded
 * POST parameters, and URLs whose {field} tokens are replaced by row values. The POST parameters
 * can be extended by a data map's default values and by preconfigured name:value lines. It also
 * checks which request format and response type pairings checkIfTokenizationAllowed rejects, and
 * how queryStringToURI encodes a raw URL. The constructor builds a mock web-service client and a
 * result set bound to it. setUp, which JUnit runs before each test, fills that result set with
 * dummy data and stores its first row in the shared row field. Every test except the
 * tokenization-rule and URI tests reads that row.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.http.HttpPostRequest;
import com.quatavio.custom.integration.http.MessageWrapper;
import com.quatavio.custom.integration.http.RequestMethod;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.service.query.FieldNotFoundException;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.ws.dto.QueryResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.BasicConfigurator;
import org.easymock.EasyMock;

/**
 * PostUtils Tester Class
 * 
 */
public class PostUtilsTest extends TestCase {

	/**
	 * Mock web-service client that supplies the dummy query result; the result set below is bound
	 * to it.
	 */
	QuatavioWSMock client;
	QuatavioResultSet trs;
	/**
	 * Null until setUp assigns the first dummy row; the conversion and token tests read it.
	 */
	QuatavioRow row = null;

	/**
	 * JUnit 3 creates one instance per test method, so each test gets its own client and result
	 * set, built here before setUp fills them.
	 */
	public PostUtilsTest() {
		this.client = new QuatavioWSMock();
		this.trs = new QuatavioResultSet(this.client);
	}

	/**
	 * Dummy data setup
	 */
	@Override
	public void setUp() {
		// Sets up log4j console logging so that code under test can log during each test.
		BasicConfigurator.configure();
		try {
			// Empty query for dummy data
			final QueryResult qr = this.client.dummyData(null);

			// Parsing dummy data
			this.trs.populateRowSet(new QueryResultWrapper(qr));
			// Moves to the first row; getRow() is read only after this step, so row holds the
			// first dummy record with id 123456, name Hotel and date 1234567890, as the assertions
			// below expect.
			this.trs.next();
			this.row = this.trs.getRow();
		} catch (final Exception e) {
			// Any failure while loading the dummy data fails the current test here, instead of
			// letting it run against a null row.
			fail(e.getLocalizedMessage());
		}
	}

	public void testQuatavioRowToQueryString() {
		try {
			// Conversion
			final String s = PostUtils.quatavioRowToQueryString(this.row, null);
			// With a null data map, only the row's three fields are expected, in the order id,
			// name, date, joined by '&' after a leading '?'.
			final String expected = "?id=123456&name=Hotel&date=1234567890";
			assertNotNull(s);
			assertEquals(expected, s);
		} catch (final Exception e) {
			fail(e.getMessage());
		}
	}

	/**
	 * Testing Conversion from QuatavioRow to POST parameters
	 * 
	 * @throws IOException
	 */
	public void testQuatavioRowToPostParameters() throws IOException {
		// Post Initiation
		HttpPost post = new HttpPost();
		// A fresh HttpPost has no entity, so the list starts empty instead of parsing null; this
		// shows that any later parameters come only from the conversion.
		List<NameValuePair> parameters = null == post.getEntity() ? new ArrayList<NameValuePair>() : URLEncodedUtils.parse(post.getEntity());
		assertEquals(0, parameters.size());

		// Parsing QuatavioRow -> NameValuePairs
		post = PostUtils.quatavioRowToPostMethodParams(post, this.row, null);
		assertNotNull(post);

		// Parsing POST -> NameValuePairs
		HttpEntity entity = post.getEntity();
		// Reads the form-encoded entity back into pairs, so the checks cover what would actually
		// be sent in the body.
		parameters = URLEncodedUtils.parse(entity);
		assertNotNull(parameters);
		// Three pairs, one per field of the dummy row, with nothing added when the data map is
		// null.
		assertEquals(3, parameters.size());
		for (final NameValuePair nv : parameters) {
			assertNotNull(nv.getName());
			assertNotNull(nv.getValue());
		}

		// Conversion
		final String s = PostUtils.postParamsToString(post);
		assertNotNull(s);
		// postParamsToString is expected to join name=value pairs with commas and no spaces, in
		// the same order as the entity.
		final String expected = "id=123456,name=Hotel,date=1234567890";
		assertEquals(expected, s);
	}

	/**
	 * Testing Conversion from QuatavioRow to POST parameters, with data map and
	 * default values specified
	 * 
	 * @throws IOException
	 */
	public void testQuatavioRowToPostParameters_WithDataMap() throws IOException {
		// Create DataMap with Default Values
		DataMap mockDataMap = EasyMock.createMockBuilder(DataMap.class)
		    .addMockedMethod("getDefaultValues").createMock();
		// Each DefaultValuePair takes three strings, but only the first two appear in the expected
		// output below, as parameter name and value; the third, DefaultName1 or DefaultName2, does
		// not.
		final List<DataMap.DefaultValuePair> defaultValues =
		    new ArrayList<DataMap.DefaultValuePair>();
		defaultValues.add(new DataMap.DefaultValuePair("DefaultExternalValue1",
		    "DefaultValue1", "DefaultName1"));
		defaultValues.add(new DataMap.DefaultValuePair("DefaultExternalValue2",
		    "DefaultValue2", "DefaultName2"));
		// The mock was built with only getDefaultValues mocked, so the other DataMap methods keep
		// their real code. The expectation allows that method to be called once, and replay
		// switches the mock from recording to answering.
		EasyMock.expect(mockDataMap.getDefaultValues()).andReturn(defaultValues);
		EasyMock.replay(mockDataMap);

		// Post Initiation
		HttpPost post = new HttpPost();
		List<NameValuePair> parameters = null == post.getEntity() ? new ArrayList<NameValuePair>() : URLEncodedUtils.parse(post.getEntity());
		assertEquals(
		    "Parameters size should be zero, as parameters have not been processed yet.",
		    0, parameters.size());

		// Parsing QuatavioRow -> NameValuePairs
		post =
		    PostUtils.quatavioRowToPostMethodParams(post, this.row, mockDataMap);
		assertNotNull("Pust should not be null", post);

		// Parsing POST -> NameValuePairs
		HttpEntity entity = post.getEntity();
		parameters = URLEncodedUtils.parse(entity);
		assertNotNull("Parameters should not be null.", parameters);
		// Five pairs: the row's three followed by the two default values.
		assertEquals("Incorrect Parameter Size.", 5, parameters.size());
		for (final NameValuePair nv : parameters) {
			assertNotNull("Name should not be null.", nv.getName());
			assertNotNull("Value should not be null.", nv.getValue());
		}

		// Conversion
		final String s = PostUtils.postParamsToString(post);
		assertNotNull("Parameter String should not be null.", s);
		// Defaults come after the row fields, each written as its external value mapped to its
		// value.
		final String expected =
		    "id=123456,name=Hotel,date=1234567890,DefaultExternalValue1=DefaultValue1,DefaultExternalValue2=DefaultValue2";
		assertEquals("Incorrect Parameter String expected.", expected, s);
	}

	/**
	 * Testing Conversion from QuatavioRow to POST parameters, with pre-existing
	 * post parameters, default values and data map
	 * 
	 * @throws Exception
	 */
	public void testQuatavioRowToPostParameters_WithPreExistingPostParameters()
	    throws Exception {

		// Create Request Method with parameters
		final RequestMethod requestMethod =
		    new RequestMethod("POST", "SomeURL");
		// Lines are separated by CRLF and each has the form name:value. name3 has an empty value,
		// which the expected output keeps as name3= instead of dropping it.
		final String httpPostParameters =
		    "name1:value1\r\nname2:value2\r\nname3:\r\nname4:value4";
		requestMethod.addHttpPostParameters(httpPostParameters);

		// Create DataMap with Default Values
		DataMap mockDataMap = EasyMock.createMockBuilder(DataMap.class)
		    .addMockedMethod("getDefaultValues").createMock();
		final List<DataMap.DefaultValuePair> defaultValues =
		    new ArrayList<DataMap.DefaultValuePair>();
		defaultValues.add(new DataMap.DefaultValuePair("DefaultExternalValue1",
		    "DefaultValue1", "DefaultName1"));
		defaultValues.add(new DataMap.DefaultValuePair("DefaultExternalValue2",
		    "DefaultValue2", "DefaultName2"));
		EasyMock.expect(mockDataMap.getDefaultValues()).andReturn(defaultValues);
		EasyMock.replay(mockDataMap);

		// Post Initiation
		HttpPost post = new HttpPost();
		List<NameValuePair> parameters = null == post.getEntity() ? new ArrayList<NameValuePair>() : URLEncodedUtils.parse(post.getEntity());
		assertEquals(
		    "Parameters size should be zero, as parameters have not been processed yet.",
		    0, parameters.size());

		// Parsing QuatavioRow -> NameValuePairs
		post = PostUtils.quatavioRowToPostMethodParams(post, this.row,
		    mockDataMap, requestMethod.getHttpPostParameters());
		assertNotNull("Pust should not be null", post);

		// Parsing POST -> NameValuePairs
		HttpEntity entity = post.getEntity();
		parameters = URLEncodedUtils.parse(entity);
		assertNotNull("Parameters should not be null.", parameters);
		// Nine pairs: four preconfigured, three from the row and two defaults.
		assertEquals("Incorrect Parameter Size.", 9, parameters.size());
		for (final NameValuePair nv : parameters) {
			assertNotNull("Name should not be null.", nv.getName());
			assertNotNull("Value should not be null.", nv.getValue());
		}

		// Conversion
		final String s = PostUtils.postParamsToString(post);
		assertNotNull("Parameter String should not be null.", s);
		// Order matters: preconfigured parameters first, then the row fields, then the defaults.
		final String expected =
		    "name1=value1,name2=value2,name3=,name4=value4,id=123456,name=Hotel,date=1234567890,DefaultExternalValue1=DefaultValue1,DefaultExternalValue2=DefaultValue2";
		assertEquals("Incorrect Parameter String expected.", expected, s);
	}

	public void testNoTokenURL() throws FieldNotFoundException {
		// Test for no tokens
		final String baseUrl = "https://localhost:9999/account";
		final String actual =
		    PostUtils.quatavioRowToTokenizedString(this.row, baseUrl);
		// A URL without braces is expected back unchanged.
		final String expected = "https://localhost:9999/account";

		// Output check
		assertNotNull(actual);
		assertEquals(expected, actual);
	}

	public void testBadTokenURL() {
		try {
			// Test for a token that is not a field of the row
			final String baseUrl =
			    "https://localhost:9999/account/{invalidToken}";
			// {invalidToken} names no field of the dummy row. Only a FieldNotFoundException
			// reaches the return in the catch; if the call completes normally, the test hits fail.
			PostUtils.quatavioRowToTokenizedString(this.row, baseUrl);
			fail("should have thrown exception");
		} catch (final FieldNotFoundException e) {
			return;
		}
	}

	public void testTokenizedURL() throws FieldNotFoundException {
		// Test for a single token
		final String baseUrl = "https://localhost:9999/{id}/property";
		final String actual =
		    PostUtils.quatavioRowToTokenizedString(this.row, baseUrl);
		// {id} is replaced by the row's id value 123456, and the rest of the URL is copied as it
		// is.
		final String expected = "https://localhost:9999/123456/property";

		// Output check
		assertNotNull(actual);
		assertEquals(expected, actual);
	}

	public void testMultiTokenizedURL() throws FieldNotFoundException {
		// Test for multiple tokens
		final String baseUrl =
		    "https://localhost:9999/{id}/property/name/{name}";
		final String actual =
		    PostUtils.quatavioRowToTokenizedString(this.row, baseUrl);
		// Each token is replaced on its own: {id} becomes 123456 and {name} becomes Hotel, while
		// the text between them stays.
		final String expected =
		    "https://localhost:9999/123456/property/name/Hotel";

		// Output check
		assertNotNull(actual);
		assertEquals(expected, actual);
	}

	/**
	 * According to the assertions, a URL with a token is accepted in every tested pairing except
	 * response type NONE with a null, JSON or XML format. With a PARAMETER or QUERY_STRING format,
	 * NONE is accepted.
	 */
	public void testCheckIfTokenizationAllowed() {
		final String httpUrl = "https://localhost:9999/{id}/property";

		// Tokenized Urls should not cause error
		try {
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
		} catch (final IllegalConfigurationException e) {
			fail(e.getMessage());
		}

		// Tokenized Urls should cause error for ResponseType of NONE
		try {
			// A null format behaves like JSON and XML here: NONE together with a token is expected
			// to throw IllegalConfigurationException.
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			fail("should have thrown exceptions");
		} catch (final IllegalConfigurationException e) {
			// Expect exception
		}

		// Tokenized Urls should cause error for ResponseType of NONE with
		// JSON format
		try {
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			fail("should have thrown exceptions");
		} catch (final IllegalConfigurationException e) {
			// Expect exception
		}

		// Tokenized Urls should cause error for ResponseType of NONE with
		// XML format
		try {
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			fail("should have thrown exceptions");
		} catch (final IllegalConfigurationException e) {
			// Expect exception
		}

	}

	public void testCheckIfTokenizationAllowedNoTokens() {
		final String httpUrl = "https://localhost:9999/property";

		// Untokenized Urls should not cause error
		try {
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_PARAMETER,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.FLAT.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.JSON.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(
			    HttpPostRequest.FORMAT_QUERY_STRING,
			    MessageWrapper.Message.ResponseType.XML.name(), httpUrl);
			// These three NONE pairings threw in the tokenized test but pass here, so the
			// rejection depends on the URL containing a token.
			PostUtils.checkIfTokenizationAllowed(null,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_JSON,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
			PostUtils.checkIfTokenizationAllowed(HttpPostRequest.FORMAT_XML,
			    MessageWrapper.Message.ResponseType.NONE.name(), httpUrl);
		} catch (final IllegalConfigurationException e) {
			fail(e.getMessage());
		}
	}

	public void testQueryStringToURI()
	    throws MalformedURLException, URISyntaxException {
		final String httpUrl = "https://localhost:9999?f=xml";
		// Only checks that a URL with a query but no path converts without throwing.
		final URI uri = PostUtils.queryStringToURI(httpUrl);
		assertNotNull(uri);
	}

	public void testQueryStringToURIKeepsAnEncodedPathUserAndFragment() throws Exception {
		// Expected: the %20 already in the first path segment is left as is instead of becoming
		// %2520. The raw space in the second segment becomes %20, the space in the query becomes
		// +, and the user info and the #top fragment stay unchanged.
		assertEquals("http://user:pw@localhost:9999/a%20b/c%20d?f=x+y#top",
		    PostUtils.queryStringToURI("http://user:pw@localhost:9999/a%20b/c d?f=x y#top").toString());
	}

}
