/*
 * Tests Query, which reads the request's "f" and "label" parameters, picks JSON or XML output,
 * plain or pretty, localized or not, and hands the built document to JSONUtils or ResponseUtils
 * for writing. Most tests build EasyMock partial mocks of Query: the named getters are stubbed and
 * the method under test runs its real code, so the recorded expectations pin down which helper
 * each format reaches and with what arguments. The JSON getters are shown to fetch a result set,
 * convert it through JSONUtils and consult the logger. The XML getters are shown to delegate to
 * two-argument overloads. Other tests cover the label-localization helpers and QuatavioQuery's
 * copy constructor and SOAP text.
 */
package com.quatavio.custom.integration.io;

import static com.quatavio.custom.integration.util.JSONUtils.QueryResultsType.LOCALIZED;
import static com.quatavio.custom.integration.util.JSONUtils.QueryResultsType.NOT_LOCALIZED;

import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.custom.integration.util.ResponseUtils;
import com.quatavio.ws.dto.MetricQueryFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONObject;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;

public class QueryTest extends TestCase {

	/**
	 * handleLocalizedColumnLabel looks up the column's label in the map and returns the mapped
	 * text when there is one, otherwise the label itself.
	 */
	public void testHandleLocalizedColumnLabel() {
		Query query = new Query();
		// All seven constructor values are null; only the label, set below, takes part in the
		// lookup.
		QuatavioRow.Data column = new QuatavioRow.Data(null, null, null, null, null, null, null);
		//Test with localized label and map passed
		column.setLabel("SomeLabel");
		Map<String, String> labelMap = new HashMap<String, String>();
		labelMap.put("SomeLabel", "SomeLocalizedLabel");
		String localizedLabel = query.handleLocalizedColumnLabel(column, labelMap);
		assertEquals("Incorrect localized Label", "SomeLocalizedLabel", localizedLabel);
		//Test with non-localized label and map passed
		column.setLabel("SomeNonLocalizedLabel");
		// "SomeNonLocalizedLabel" has no key in the map, so the lookup misses and the original
		// label comes back.
		String nonLocalizedLabel = query.handleLocalizedColumnLabel(column, labelMap);
		assertEquals("Incorrect non-localized Label", "SomeNonLocalizedLabel", nonLocalizedLabel);
		//Test with null map passed
		nonLocalizedLabel = query.handleLocalizedColumnLabel(column, null);
		assertEquals("Null map should return non-localized label.", "SomeNonLocalizedLabel", nonLocalizedLabel);
	}
	
	/**
	 * Covers the fallbacks: a mapped value that is null or blank is ignored in favour of the
	 * original label, and a null or blank label is returned as given.
	 */
	public void testHandleLocalizedColumnLabel_Blank() {
		Query query = new Query();
		QuatavioRow.Data column = new QuatavioRow.Data(null, null, null, null, null, null, null);
		//Test with null localized label and map passed
		column.setLabel("SomeLabel");
		Map<String, String> labelMap = new HashMap<String, String>();
		// The key exists but maps to null; the result must still be "SomeLabel", so a hit alone is
		// not enough to replace the label.
		labelMap.put("SomeLabel", null);
		String localizedLabel = query.handleLocalizedColumnLabel(column, labelMap);
		assertEquals("Incorrect Label", "SomeLabel", localizedLabel);
		//Test with blank localized label and map passed
		labelMap.put("SomeLabel", " ");
		localizedLabel = query.handleLocalizedColumnLabel(column, labelMap);
		assertEquals("Incorrect Label", "SomeLabel", localizedLabel);
		//Test with no label and map passed
		column.setLabel(null);
		// With a null label the method must return null rather than throw while consulting the
		// map.
		localizedLabel = query.handleLocalizedColumnLabel(column, labelMap);
		assertNull("Null label should just return same null.", localizedLabel);
		//Test with blank label and map passed
		column.setLabel(" ");
		localizedLabel = query.handleLocalizedColumnLabel(column, labelMap);
		assertEquals("Blank label should just return same blank.", " ", localizedLabel);
	}
	
	/**
	 * Localization depends on whether a map is present, not on its contents: an empty map still
	 * yields true.
	 */
	public void testIsLocalizedLabelsAndValues_True() {
		Query query = new Query();
		Map<String, String> labelMap = new HashMap<String, String>();
		assertTrue("Label Map is not null, so isLocalizedLabelsAndValues boolean should be true", query.isLocalizedLabelsAndValues(labelMap) );
	}
	
	public void testIsLocalizedLabelsAndValues_False() {
		Query query = new Query();
		assertFalse("Label Map is null, so isLocalizedLabelsAndValues boolean should be false", query.isLocalizedLabelsAndValues(null) );
	}
	
	/**
	 * With f=json, render must fetch the plain document from getQueryAsJson and write it through
	 * JSONUtils.print_.
	 */
	public void testRender_JSON() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("json");
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		JSONObject mockJSONObject = new JSONObject();
		// Only print_ with the (HttpServletResponse, JSONObject) signature is mocked; naming the
		// parameter types picks that overload, and the rest of JSONUtils stays real.
		JSONUtils mockJSONUtils = EasyMock.createMockBuilder(JSONUtils.class).addMockedMethod("print_", new Class[]{javax.servlet.http.HttpServletResponse.class, JSONObject.class}).createMock();
		// Records the expected call: the response argument is null and the JSON object must be the
		// same instance that getQueryAsJson returns.
		mockJSONUtils.print_(null, mockJSONObject);
		EasyMock.expectLastCall(); //Expect void call
		// getRequest, getJSONUtils and the no-argument getQueryAsJson are stubbed; render is not,
		// so its real dispatch logic runs against these stubs.
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getJSONUtils").addMockedMethod("getQueryAsJson", new Class[0]).createMock();
		// render asks for the request twice, matching the two parameter reads, "f" and "label",
		// recorded on the mock request.
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getJSONUtils()).andReturn(mockJSONUtils);
		EasyMock.expect(mockQuery.getQueryAsJson()).andReturn(mockJSONObject);

		EasyMock.replay(mockRequest, mockJSONUtils, mockQuery);

		mockQuery.render();
	}

	/**
	 * f=pjson keeps the plain, non-localized document but switches the writer to prettyPrint_.
	 */
	public void testRender_PJSON() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("pjson");	
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		JSONObject mockJSONObject = new JSONObject();
		JSONUtils mockJSONUtils = EasyMock.createMockBuilder(JSONUtils.class).addMockedMethod("prettyPrint_", new Class[]{javax.servlet.http.HttpServletResponse.class, JSONObject.class}).createMock();
		mockJSONUtils.prettyPrint_(null, mockJSONObject);
		EasyMock.expectLastCall(); //Expect void call
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getJSONUtils").addMockedMethod("getQueryAsJson", new Class[0]).createMock();
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getJSONUtils()).andReturn(mockJSONUtils);
		EasyMock.expect(mockQuery.getQueryAsJson()).andReturn(mockJSONObject);

		EasyMock.replay(mockRequest, mockJSONUtils, mockQuery);

		mockQuery.render();
	}
	
	/**
	 * f=json-loc switches the source to getLocalizedQueryAsJson while keeping the compact print_
	 * writer.
	 */
	public void testRender_JSON_Localized() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("json-loc");
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		JSONObject mockJSONObject = new JSONObject();
		JSONUtils mockJSONUtils = EasyMock.createMockBuilder(JSONUtils.class).addMockedMethod("print_", new Class[]{javax.servlet.http.HttpServletResponse.class, JSONObject.class}).createMock();
		mockJSONUtils.print_(null, mockJSONObject);
		EasyMock.expectLastCall(); //Expect void call
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getJSONUtils").addMockedMethod("getLocalizedQueryAsJson", new Class[0]).createMock();
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getJSONUtils()).andReturn(mockJSONUtils);
		EasyMock.expect(mockQuery.getLocalizedQueryAsJson()).andReturn(mockJSONObject);

		EasyMock.replay(mockRequest, mockJSONUtils, mockQuery);

		mockQuery.render();
	}

	/**
	 * f=pjson-loc combines both switches: the localized document written through prettyPrint_.
	 */
	public void testRender_PJSON_Localized() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("pjson-loc");	
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		JSONObject mockJSONObject = new JSONObject();
		JSONUtils mockJSONUtils = EasyMock.createMockBuilder(JSONUtils.class).addMockedMethod("prettyPrint_", new Class[]{javax.servlet.http.HttpServletResponse.class, JSONObject.class}).createMock();
		mockJSONUtils.prettyPrint_(null, mockJSONObject);
		EasyMock.expectLastCall(); //Expect void call
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getJSONUtils").addMockedMethod("getLocalizedQueryAsJson", new Class[0]).createMock();
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getJSONUtils()).andReturn(mockJSONUtils);
		EasyMock.expect(mockQuery.getLocalizedQueryAsJson()).andReturn(mockJSONObject);

		EasyMock.replay(mockRequest, mockJSONUtils, mockQuery);

		mockQuery.render();
	}

	/**
	 * getLocalizedQueryAsJson fetches the result set for LOCALIZED, converts it with
	 * resultSetLocalizedToJson_ and asks the logger whether debug is on.
	 */
	public void testGetLocalizedQueryAsJson() throws Exception {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		QuatavioResultSet mockQuatavioResultSet = EasyMock.createMock(QuatavioResultSet.class);
		JSONObject mockJSONObject = new JSONObject();
		JSONUtils mockJSONUtils = EasyMock.createMock(JSONUtils.class);
		// The recorded arguments are the result set followed by null, false, null; a call with
		// different values for these would not match this expectation.
		EasyMock.expect(mockJSONUtils.resultSetLocalizedToJson_(mockQuatavioResultSet, null, false, null)).andReturn(mockJSONObject);
		// Only isDebugEnabled is mocked on the Logger; returning false keeps any debug-only branch
		// from running.
		Logger mockLog = EasyMock.createMockBuilder(Logger.class).addMockedMethod("isDebugEnabled").createMock();
		EasyMock.expect(mockLog.isDebugEnabled()).andReturn(false);
		// The parameter type passed here selects the getQuatavioResultSet overload that takes a
		// QueryResultsType, so the result set for LOCALIZED comes from the stub.
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getQuatavioResultSet", new Class[]{JSONUtils.QueryResultsType.LOCALIZED.getClass()}).addMockedMethod("getJSONUtils").addMockedMethod("getLog").createMock();
        EasyMock.expect(mockQuery.getQuatavioResultSet(JSONUtils.QueryResultsType.LOCALIZED)).andReturn(mockQuatavioResultSet);
		EasyMock.expect(mockQuery.getJSONUtils()).andReturn(mockJSONUtils);
		EasyMock.expect(mockQuery.getLog()).andReturn(mockLog);
		EasyMock.replay(mockQuatavioResultSet, mockJSONUtils, mockLog, mockQuery);
		
		mockQuery.getLocalizedQueryAsJson();
	}
	
	/**
	 * getQueryAsJson takes the no-argument path: getQuatavioResultSet() and then resultSetToJson_
	 * with the result set followed by null, null.
	 */
	public void testGetQueryAsJson() throws Exception {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		QuatavioResultSet mockQuatavioResultSet = EasyMock.createMock(QuatavioResultSet.class);
		JSONObject mockJSONObject = new JSONObject();
		JSONUtils mockJSONUtils = EasyMock.createMock(JSONUtils.class);
		EasyMock.expect(mockJSONUtils.resultSetToJson_(mockQuatavioResultSet, null, null)).andReturn(mockJSONObject);
		Logger mockLog = EasyMock.createMockBuilder(Logger.class).addMockedMethod("isDebugEnabled").createMock();
		EasyMock.expect(mockLog.isDebugEnabled()).andReturn(false);
		// new Class[0] selects the no-argument getQuatavioResultSet overload for mocking.
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getQuatavioResultSet", new Class[0]).addMockedMethod("getJSONUtils").addMockedMethod("getLog").createMock();
        EasyMock.expect(mockQuery.getQuatavioResultSet()).andReturn(mockQuatavioResultSet);
		EasyMock.expect(mockQuery.getJSONUtils()).andReturn(mockJSONUtils);
		EasyMock.expect(mockQuery.getLog()).andReturn(mockLog);
		EasyMock.replay(mockQuatavioResultSet, mockJSONUtils, mockLog, mockQuery);
		
		mockQuery.getQueryAsJson();		
	}
	
	/**
	 * LOCALIZED is the value that sets the query's localized flag.
	 */
	public void testHandleLocalizedQuatavioQueryFlag_True() {
		Query query = new Query();
		QuatavioQuery quatavioQuery = new QuatavioQuery();
		query.handleLocalizedQuatavioQueryFlag(quatavioQuery, LOCALIZED);
		assertTrue(quatavioQuery.isLocalized());
	}
	
	/**
	 * NOT_LOCALIZED leaves a fresh query's flag false.
	 */
	public void testHandleLocalizedQuatavioQueryFlag_False() {
		Query query = new Query();
		QuatavioQuery quatavioQuery = new QuatavioQuery();
		query.handleLocalizedQuatavioQueryFlag(quatavioQuery, NOT_LOCALIZED);
		assertFalse(quatavioQuery.isLocalized());
	}
	
	/**
	 * A null results type is accepted and treated as not localized rather than raising an error.
	 */
	public void testHandleLocalizedQuatavioQueryFlag_False_NullQueryResultsType() {
		Query query = new Query();
		QuatavioQuery quatavioQuery = new QuatavioQuery();
		query.handleLocalizedQuatavioQueryFlag(quatavioQuery, null);
		assertFalse(quatavioQuery.isLocalized());
	}
	
	/** A copy of a metric or localized query makes the same request; unset values go out empty, and no group-by unless set. */
	public void testQuatavioQueryCopyAndSoapString() {
		QuatavioQuery metric = new QuatavioQuery();
		metric.setDynamic(false);
		metric.setMetric(true);
		// A single default filter gives the request fields that were never set, which the check
		// below requires to appear as empty values and not as the text "null".
		metric.setFilters(new MetricQueryFilter[] { new MetricQueryFilter() });
		String soap = metric.toSoapString();
		assertEquals(soap, new QuatavioQuery(metric).toSoapString());
		// The SOAP text is passed as the failure message so a failing run shows the full request.
		assertFalse(soap, soap.contains("null") || soap.contains("groupBy"));
		QuatavioQuery localized = new QuatavioQuery();
		localized.setDynamic(false);
		// markLocalized must survive the copy constructor, since the copied query's SOAP body has
		// to use the localized operation element.
		localized.markLocalized();
		assertTrue(new QuatavioQuery(localized).toSoapString().contains("<ws:runNamedQueryMultiBoLocalized>"));
	}

	/**
	 * With f=xml, render takes the string from getQueryAsXML() and writes it through
	 * ResponseUtils.printXMLResponse_.
	 */
	public void testRender_XML() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("xml");
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		// Only printXMLResponse_ with the (HttpServletResponse, String) signature is mocked; the
		// XML string must equal the one the stubbed getter returns.
		ResponseUtils mockResponseUtils = EasyMock.createMockBuilder(ResponseUtils.class).addMockedMethod("printXMLResponse_", new Class[]{javax.servlet.http.HttpServletResponse.class, String.class}).createMock();
		mockResponseUtils.printXMLResponse_(null, "SomeXmlString");
		EasyMock.expectLastCall();
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getResponseUtils").addMockedMethod("getQueryAsXML", new Class[0]).createMock();	
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getResponseUtils()).andReturn(mockResponseUtils);
		EasyMock.expect(mockQuery.getQueryAsXML()).andReturn("SomeXmlString");
		EasyMock.replay(mockRequest, mockResponseUtils, mockQuery);
		//The Test
		mockQuery.render();
	}
	
	/**
	 * f=xml-loc takes its string from getLocalizedQueryAsXML and uses the same XML writer.
	 */
	public void testRender_XML_Localized() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("xml-loc");
        EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		ResponseUtils mockResponseUtils = EasyMock.createMockBuilder(ResponseUtils.class).addMockedMethod("printXMLResponse_", new Class[]{javax.servlet.http.HttpServletResponse.class, String.class}).createMock();
		mockResponseUtils.printXMLResponse_(null, "SomeXmlString");
		EasyMock.expectLastCall();
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getResponseUtils").addMockedMethod("getLocalizedQueryAsXML", new Class[0]).createMock();	
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getResponseUtils()).andReturn(mockResponseUtils);
		EasyMock.expect(mockQuery.getLocalizedQueryAsXML()).andReturn("SomeXmlString");
		EasyMock.replay(mockRequest, mockResponseUtils, mockQuery);
		//The Test
		mockQuery.render();
	}
	
	/**
	 * f=pxml takes the string from getQueryAsPrettyXML; plain and pretty XML are written through
	 * the same printXMLResponse_ call.
	 */
	public void testRender_PXML() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("pxml");
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		ResponseUtils mockResponseUtils = EasyMock.createMockBuilder(ResponseUtils.class).addMockedMethod("printXMLResponse_", new Class[]{javax.servlet.http.HttpServletResponse.class, String.class}).createMock();
		mockResponseUtils.printXMLResponse_(null, "SomeXmlString");
		EasyMock.expectLastCall();
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getResponseUtils").addMockedMethod("getQueryAsPrettyXML", new Class[0]).createMock();	
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getResponseUtils()).andReturn(mockResponseUtils);
		EasyMock.expect(mockQuery.getQueryAsPrettyXML()).andReturn("SomeXmlString");
		EasyMock.replay(mockRequest, mockResponseUtils, mockQuery);
		//The Test
		mockQuery.render();
	}
	
	/**
	 * f=pxml-loc takes its string from getLocalizedQueryAsPrettyXML and uses the same writer.
	 */
	public void testRender_PXML_Localized() throws Exception {
		HttpServletRequest mockRequest = EasyMock.createMock(javax.servlet.http.HttpServletRequest.class);
		EasyMock.expect(mockRequest.getParameter("f")).andReturn("pxml-loc");
		EasyMock.expect(mockRequest.getParameter("label")).andReturn("false");
		ResponseUtils mockResponseUtils = EasyMock.createMockBuilder(ResponseUtils.class).addMockedMethod("printXMLResponse_", new Class[]{javax.servlet.http.HttpServletResponse.class, String.class}).createMock();
		mockResponseUtils.printXMLResponse_(null, "SomeXmlString");
		EasyMock.expectLastCall();
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getRequest").addMockedMethod("getResponseUtils").addMockedMethod("getLocalizedQueryAsPrettyXML", new Class[0]).createMock();	
		EasyMock.expect(mockQuery.getRequest()).andReturn(mockRequest).times(2);
		EasyMock.expect(mockQuery.getResponseUtils()).andReturn(mockResponseUtils);
		EasyMock.expect(mockQuery.getLocalizedQueryAsPrettyXML()).andReturn("SomeXmlString");
		EasyMock.replay(mockRequest, mockResponseUtils, mockQuery);
		//The Test
		mockQuery.render();
	}
	
	/**
	 * getLocalizedQueryAsXML delegates to getQueryAsXML(LOCALIZED, false).
	 */
	public void testGetLocalizedQueryAsXML() throws Exception {
		// Only the two-argument overload is mocked, so the no-argument getLocalizedQueryAsXML runs
		// its real code and must make exactly this delegated call.
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getQueryAsXML", new Class[]{JSONUtils.QueryResultsType.LOCALIZED.getClass(), boolean.class}).createMock();
		EasyMock.expect(mockQuery.getQueryAsXML(LOCALIZED, false)).andReturn("SomeXmlString");
		EasyMock.replay(mockQuery);
		//The Test
		mockQuery.getLocalizedQueryAsXML();
	}
	
	/**
	 * The no-argument getQueryAsXML delegates to its two-argument overload with NOT_LOCALIZED and
	 * false; mocking just that overload keeps the outer method real.
	 */
	public void testGetQueryAsXML() throws Exception {
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getQueryAsXML", new Class[]{JSONUtils.QueryResultsType.NOT_LOCALIZED.getClass(), boolean.class}).createMock();
		EasyMock.expect(mockQuery.getQueryAsXML(NOT_LOCALIZED, false)).andReturn("SomeXmlString");
		EasyMock.replay(mockQuery);
		//The Test
		mockQuery.getQueryAsXML();
	}
	
	/**
	 * getLocalizedQueryAsPrettyXML delegates to getQueryAsPrettyXML(LOCALIZED, false).
	 */
	public void testGetLocalizedQueryAsPrettyXML() throws Exception {
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getQueryAsPrettyXML", new Class[]{JSONUtils.QueryResultsType.LOCALIZED.getClass(), boolean.class}).createMock();
		EasyMock.expect(mockQuery.getQueryAsPrettyXML(LOCALIZED, false)).andReturn("SomeXmlString");
		EasyMock.replay(mockQuery);
		//The Test
		mockQuery.getLocalizedQueryAsPrettyXML();
	}
	
	/**
	 * The no-argument getQueryAsPrettyXML delegates to its overload with NOT_LOCALIZED and false.
	 */
	public void testGetQueryAsPrettyXML() throws Exception {
		Query mockQuery = EasyMock.createMockBuilder(Query.class).addMockedMethod("getQueryAsPrettyXML", new Class[]{JSONUtils.QueryResultsType.NOT_LOCALIZED.getClass(), boolean.class}).createMock();
		EasyMock.expect(mockQuery.getQueryAsPrettyXML(NOT_LOCALIZED, false)).andReturn("SomeXmlString");
		EasyMock.replay(mockQuery);
		//The Test
		mockQuery.getQueryAsPrettyXML();
	}
	

}
