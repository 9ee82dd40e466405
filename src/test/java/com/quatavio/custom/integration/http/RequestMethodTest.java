/*
 * Unit tests for RequestMethod covering header-text parsing, where query and form parameters end
 * up, and which request object execute hands to the client. Header checks are repeated for each of
 * the four verbs. Each check uses a fresh instance, so headers added by one check cannot leak into
 * the next. The execute tests use an EasyMock HttpClient that expects the request returned by the
 * matching getMethodAs accessor and flips a flag when it is called.
 */
package com.quatavio.custom.integration.http;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.easymock.EasyMock;
import org.easymock.IAnswer;

public class RequestMethodTest extends TestCase {

	/**
	 * Sometimes results from certain methods aren't necessary.  
	 * This declaration allows that expected result to be kept simple but also noteworthy.
	 */
	private final static HttpResponse NOTHING_TO_RETURN = null;

	/**
	 * Base URL shared by every test; testSetQueryStringGoesIntoTheUri appends a path and a query
	 * to it.
	 */
	public final static String url = "http://localhost";
	

	/**
	 * Each verb gets four new instances because checkNullHeader asserts a header count of zero,
	 * which headers from an earlier check would break.
	 */
	public void testAddCustomHeaders() throws MalformedURLException, URISyntaxException {
		//Tests for POST
		checkHeaders(new RequestMethod("POST",url));
		checkBadHeaders(new RequestMethod("POST",url));
		checkNullHeader(new RequestMethod("POST",url));
		checkPartialNullHeader(new RequestMethod("POST",url));
		
		// Tests for PUT
		checkHeaders(new RequestMethod("PUT",url));
		checkBadHeaders(new RequestMethod("PUT",url));
		checkNullHeader(new RequestMethod("PUT",url));
		checkPartialNullHeader(new RequestMethod("PUT",url));
		
		// Tests for DELETE
		checkHeaders(new RequestMethod("DELETE",url));
		checkBadHeaders(new RequestMethod("DELETE",url));
		checkNullHeader(new RequestMethod("DELETE",url));
		checkPartialNullHeader(new RequestMethod("DELETE",url));
		
		// Tests for GET
		checkHeaders(new RequestMethod("GET",url));
		checkBadHeaders(new RequestMethod("GET",url));
		checkNullHeader(new RequestMethod("GET",url));
		checkPartialNullHeader(new RequestMethod("GET",url));
		
		
	}
	
	private void checkHeaders(RequestMethod method){
		// CRLF-separated lines, so this covers the \r?\n split as well as the colon split.
		String headers = "name1:value1\r\nname2:value2";
		method.addCustomHeaders(headers);
		HttpRequestBase http = method.getMethod();
		Header h1 = http.getFirstHeader("name1");
		assertNotNull(h1.getValue());
		Header h2 = http.getFirstHeader("name2");
		assertNotNull(h2.getValue());
		assertEquals("name1 doesn't have correct value","value1",h1.getValue());
		assertEquals("name2 doesn't have correct value","value2",h2.getValue());
	}
	private void checkBadHeaders(RequestMethod method){
		// The line has no colon, so the parser skips it and no header of any name is added.
		String headers = "name1=value1";
		method.addCustomHeaders(headers);
		HttpRequestBase http = method.getMethod();
		Header h1 = http.getFirstHeader("name1");
		assertNull(h1);
	}
	private void checkNullHeader(RequestMethod method) {
		// Null counts as blank input, so parsing returns before touching the request and the
		// header count stays zero.
		method.addCustomHeaders(null);
		HttpRequestBase http = method.getMethod();
		assertEquals("length not zero",0,http.getAllHeaders().length);
	}
	private void checkPartialNullHeader(RequestMethod method) {
		// Splitting at the first colon leaves an empty right side, which trims to an empty header
		// value rather than null.
		String headers = "name1:";
		method.addCustomHeaders(headers);
		HttpRequestBase http = method.getMethod();
		Header h1 = http.getFirstHeader("name1");
		assertEquals("", h1.getValue());
	}
	

	public void testCustomHeadersPastABlankLineKeepTheirColons() throws Exception {
		RequestMethod method = new RequestMethod("POST", url);
		// The empty line between the two headers is skipped, and the limit-2 split keeps the
		// colons inside the URL value instead of cutting it after "http".
		method.addCustomHeaders("name1:value1\r\n\r\nname2: http://host:80/x");
		assertEquals("http://host:80/x", method.getMethod().getFirstHeader("name2").getValue());
	}

	public void testSetQueryStringGoesIntoTheUri() throws Exception {
		// The space in "a b" is expected to be form-encoded as '+' in the raw query.
		List<NameValuePair> data = Arrays.<NameValuePair>asList(new BasicNameValuePair("user", "a b"), new BasicNameValuePair("pass", "c"));
		// A URL that already carries id=1 checks the '&' join; the DELETE below, which has no
		// query, checks the '?' join.
		RequestMethod get = new RequestMethod("GET", url + "/x?id=1");
		get.setQueryString(data);
		assertEquals("id=1&user=a+b&pass=c", get.getMethod().getURI().getRawQuery());
		RequestMethod delete = new RequestMethod("DELETE", url + "/x");
		delete.setQueryString(data);
		assertEquals("user=a+b&pass=c", delete.getMethod().getURI().getRawQuery());
	}

	public void testAddHttpPostParameters() throws Exception {
		RequestMethod requestMethod = new RequestMethod("POST",url);
		// Includes an empty value (name3) and checks that the list keeps input order, with ""
		// stored for that entry.
		String httpPostParametersStr = "name1:value1\r\nname2:value2\r\nname3:\r\nname4:value4";
		requestMethod.addHttpPostParameters(httpPostParametersStr);
		
		BasicNameValuePair pair = new BasicNameValuePair("name1", "value1");
		BasicNameValuePair pair1 = new BasicNameValuePair("name2", "value2");
		BasicNameValuePair pair2 = new BasicNameValuePair("name3", "");
		BasicNameValuePair pair3 = new BasicNameValuePair("name4", "value4");
		
		List<NameValuePair> httpPostParameters = requestMethod.getHttpPostParameters();
		assertEquals("Http Post Parameter name/value pair is incorrect", pair,httpPostParameters.get(0));
		assertEquals("Http Post Parameter name/value pair is incorrect", pair1,httpPostParameters.get(1));
		assertEquals("Http Post Parameter name/value pair is incorrect", pair2,httpPostParameters.get(2));
		assertEquals("Http Post Parameter name/value pair is incorrect", pair3,httpPostParameters.get(3));
	}

	public void testExecute_POST() throws Exception {
		// A one-element array lets the anonymous answer set the flag, since a plain local boolean
		// cannot be assigned from inside it.
		final boolean[] expectedGetMethodAsPostCall = {false};
		RequestMethod requestMethod = new RequestMethod("POST",url);

		HttpClient mockHttpClient = EasyMock.createMock(HttpClient.class);
		// The expectation matches only an argument equal to the POST request held by this
		// instance, and once() allows a single call.
		EasyMock.expect(mockHttpClient.execute(requestMethod.getMethodAsPost())).andAnswer(new IAnswer<HttpResponse>() {
			public HttpResponse answer() throws Throwable {
				expectedGetMethodAsPostCall[0] = true;
				return NOTHING_TO_RETURN;
			}
		}).once();
		// After replay the mock answers only the recorded call; any other call on it fails the
		// test.
		EasyMock.replay(mockHttpClient);
		
		requestMethod.execute(mockHttpClient);
		
		// Checking the flag confirms the recorded call actually happened, because replay alone
		// reports nothing about calls that never arrive.
		assertTrue("The method getMethodAsPost was not called as expected."
				, expectedGetMethodAsPostCall[0]);
	}
	
	public void testExecute_PUT() throws Exception {
		final boolean[] expectedGetMethodAsPutCall = {false};
		// Same pattern as the POST test, with the expectation bound to the PUT request.
		RequestMethod requestMethod = new RequestMethod("PUT",url);

		HttpClient mockHttpClient = EasyMock.createMock(HttpClient.class);
		EasyMock.expect(mockHttpClient.execute(requestMethod.getMethodAsPut())).andAnswer(new IAnswer<HttpResponse>() {
			public HttpResponse answer() throws Throwable {
				expectedGetMethodAsPutCall[0] = true;
				return NOTHING_TO_RETURN;
			}
		}).once();
		EasyMock.replay(mockHttpClient);
		
		requestMethod.execute(mockHttpClient);

		assertTrue("The method getMethodAsPut was not called as expected."
				, expectedGetMethodAsPutCall[0]);

	}
	
	public void testExecute_GET() throws Exception {
		final boolean[] expectedGetMethodAsGetCall = {false};
		// GET is the only verb whose request is built through PostUtils.queryStringToURI, yet the
		// expectation still uses the object returned by getMethodAsGet.
		RequestMethod requestMethod = new RequestMethod("GET",url);

		HttpClient mockHttpClient = EasyMock.createMock(HttpClient.class);
		EasyMock.expect(mockHttpClient.execute(requestMethod.getMethodAsGet())).andAnswer(new IAnswer<HttpResponse>() {
			public HttpResponse answer() throws Throwable {
				expectedGetMethodAsGetCall[0] = true;
				return NOTHING_TO_RETURN;
			}
		}).once();
		EasyMock.replay(mockHttpClient);
		
		requestMethod.execute(mockHttpClient);

		assertTrue("The method getMethodAsGet was not called as expected."
				, expectedGetMethodAsGetCall[0]);

	}
	
	public void testExecute_DELETE() throws Exception {
		final boolean[] expectedGetMethodAsDeleteCall = {false};
		// Covers the last of execute's four branches; each test constructs only its own verb, so
		// the other accessors return null.
		RequestMethod requestMethod = new RequestMethod("DELETE",url);

		HttpClient mockHttpClient = EasyMock.createMock(HttpClient.class);
		EasyMock.expect(mockHttpClient.execute(requestMethod.getMethodAsDelete())).andAnswer(new IAnswer<HttpResponse>() {
			public HttpResponse answer() throws Throwable {
				expectedGetMethodAsDeleteCall[0] = true;
				return NOTHING_TO_RETURN;
			}
		}).once();
		EasyMock.replay(mockHttpClient);
		
		requestMethod.execute(mockHttpClient);

		assertTrue("The method getMethodAsDelete was not called as expected."
				, expectedGetMethodAsDeleteCall[0]);

	}
}
