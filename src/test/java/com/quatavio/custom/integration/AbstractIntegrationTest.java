/*
 * Unit tests for AbstractIntegration: writing results to a flat file, the failure-status and
 * localized-query helpers, and resolving an Integration Object from a workflow variable. They also
 * test DateUtils date parsing and delimiter splitting. The date tests expect fixed millisecond
 * values, so each test runs with the JVM default time zone switched in setUp and restored in
 * tearDown.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.custom.integration.util.DateUtils;
import com.quatavio.pub.workflow.WFStepInfoImpl;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.dto.QueryResult;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.easymock.EasyMock;

public class AbstractIntegrationTest extends TestCase {

	/**
	 * JUnit 3 creates a new instance for each test method, so this field captures the zone in
	 * force before setUp changes it.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	/** The expected times of the date tests are Pacific times. */
	@Override
	protected void setUp() {
		// This changes the zone for the whole JVM, which is why tearDown must put the saved zone
		// back.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
	}

	@Override
	protected void tearDown() {
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Calls sendToFile directly with mock client data. It expects one good row per result, and it
	 * checks and then deletes the file written under the target directory.
	 */
	public void testSendToFile() throws Exception {
		AbstractIntegration ai = new AbstractIntegration();

		QuatavioWSMock client = new QuatavioWSMock();
		QuatavioResultSet trs = new QuatavioResultSet(client);
		QueryResult qr = client.dummyData(null);
		trs.populateRowSet(new QueryResultWrapper(qr));

		IntegrationObject io = getTestIntegrationObject();
		io.setDirection("Outbound");

		ResultsHelper results = ai.sendToFile(io, trs);
		assertNotNull("results are null", results);

		assertEquals("results do not match", trs.getTotalResults().intValue(), results.getGood());

		File f = new File(io.getFilePath(), io.getFileName());
		assertTrue("file does not exist", f.exists());
		assertTrue("file is not file", f.isFile());

		assertTrue("could not delete file.", f.delete());
	}

	/**
	 * Pattern.quote is required because split takes a regex, and an unquoted "|" is an empty
	 * alternation that would split between every character.
	 */
	public void testSplit() {
		String s = "french|fry|guy";
		String[] columns = s.split(Pattern.quote("|"));
		assertEquals("column length does not match.", 3, columns.length);

		assertEquals("french", columns[0]);
		assertEquals("fry", columns[1]);
		assertEquals("guy", columns[2]);

		s = "french\tfry\tguy";
		columns = s.split(Pattern.quote("\t"));
		assertEquals("column length does not match.", 3, columns.length);

		assertEquals("french", columns[0]);
		assertEquals("fry", columns[1]);
		assertEquals("guy", columns[2]);

		s = "french::fry::guy";
		columns = s.split(Pattern.quote("::"));
		assertEquals("column length does not match.", 3, columns.length);

		assertEquals("french", columns[0]);
		assertEquals("fry", columns[1]);
		assertEquals("guy", columns[2]);
	}

	/**
	 * This is the minimal object sendToFile needs: a file name, a directory relative to the
	 * working directory, a delimiter name and record ids in the output.
	 */
	protected IntegrationObject getTestIntegrationObject() {
		IntegrationObject io = new IntegrationObject();
		io.setFileName("test.txt");
		io.setFilePath("target");
		io.setDelimiter("PIPE");
		io.setIncludeRecordId(true);
		return io;
	}

	/**
	 * With an empty format, the value comes back unchanged.
	 */
	public void testCheckDateFormat() {
		DataMap.DataColumn column = new DataMap.DataColumn();
		column.setDateFormat("");

		String value = "abc";
		String dateAsString = DateUtils.checkDateFormat(column, value);
		assertEquals("value got parsed.", value, dateAsString);

		// In SimpleDateFormat, "mm" is minutes, not months. The month stays at its default, and
		// formatting with the same pattern still reproduces the input string.
		column.setDateFormat("mm/dd/yyyy");
		value = "12/12/2011";
		dateAsString = DateUtils.checkDateFormat(column, value);
		assertNotSame("value did not get parsed.", value, dateAsString);
		String expected = "1294819920000";
		assertEquals("date did not get parsed correctly.", expected, dateAsString);
		SimpleDateFormat sdf = new SimpleDateFormat(column.getDateFormat());
		String real = sdf.format(new Date(Long.valueOf(dateAsString)));
		assertEquals(value, real);

		column.setDateFormat("yyyy-mm-dd");
		// The trailing time and offset text is expected to be ignored, giving the same result as
		// the bare date below.
		value = "2011-06-04T00:00:00-08:00";
		dateAsString = DateUtils.checkDateFormat(column, value);
		assertNotSame("value did not get parsed.", value, dateAsString);
		expected = "1294128360000";
		assertEquals("date did not get parsed correctly.", expected, dateAsString);

		value = "2011-06-04";
		dateAsString = DateUtils.checkDateFormat(column, value);
		expected = "1294128360000";
		assertEquals("date did not get parsed correctly.", expected, dateAsString);

		sdf = new SimpleDateFormat(column.getDateFormat());
		real = sdf.format(new Date(Long.valueOf(dateAsString)));
		assertEquals(value, real);

		// Parsing directly with SimpleDateFormat in the Pacific zone must give the same
		// millisecond string that DateUtils returned.
		sdf = new SimpleDateFormat("yyyy-mm-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(value));

			value = String.valueOf(cal.getTimeInMillis());
			assertEquals(value, expected);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Letters that are not pattern characters make SimpleDateFormat reject the pattern, and
		// the test expects that IllegalArgumentException to propagate.
		column.setDateFormat("invalidDateFormat");

		value = "2011-11-09";
		try {
			dateAsString = DateUtils.checkDateFormat(column, value);
			fail("Exception not thrown. ");
		} catch (IllegalArgumentException e) {
		}

	}

	public void testCheckDateFormat2() {
		DataMap.DataColumn column = new DataMap.DataColumn();
		// The asterisks are not pattern letters, so they are matched as literal separators.
		column.setDateFormat("MM*dd*yyyy");

		String value = "09*13*2012";
		String dateAsString = DateUtils.checkDateFormat(column, value);
		String expected = "1347519600000";

		assertNotNull(dateAsString);
		assertEquals("value did not get parsed.", expected, dateAsString);
	}

	/**
	 * Both null and empty input must map to an empty string, not null.
	 */
	public void testCheckDateFormatNullValue() {
		DataMap.DataColumn column = new DataMap.DataColumn();
		column.setDateFormat("MM*dd*yyyy");

		String value = null;
		String dateAsString = DateUtils.checkDateFormat(column, value);

		assertNotNull(dateAsString);
		assertEquals("value did not get parsed.", "", dateAsString);

		value = "";
		dateAsString = DateUtils.checkDateFormat(column, value);

		assertNotNull(dateAsString);
		assertEquals("value did not get parsed.", "", dateAsString);
	}

	/**
	 * Basic test to make sure we can obtain the proper Integration Object fro a WFVariable properly.
	 * 
	 * @throws Exception
	 */
	public void testGetIntegrationOject() throws Exception {

		Map<String, WFVariable> customParameters = new HashMap<String, WFVariable>();
		
		WFStepInfoImpl wfStepInfoImpl = new WFStepInfoImpl();
		wfStepInfoImpl.setResultRecordId(12345L);
		
		WFVariable wfVariable = new WFVariable(AbstractIntegration.INTEGRATION_OBJECT_PARAM, wfStepInfoImpl);
		
		customParameters.put(AbstractIntegration.INTEGRATION_OBJECT_PARAM, wfVariable);
		
		// Only the Long overload of getIntegrationObject is mocked. The Map overload runs its real
		// code: it reads the WFStepInfo result record id and delegates to the mocked call.
		AbstractIntegration mockAbstractIntegration = EasyMock.createMockBuilder(AbstractIntegration.class)
        	.addMockedMethod("getIntegrationObject", new Class[] { Long.class })
        	.createMock();
        
		 // initialize test data and an expected method call
        IntegrationObject ioForTest = new IntegrationObject();
        ioForTest.setRecordId(12345L);
        EasyMock.expect(mockAbstractIntegration.getIntegrationObject(12345L)).andReturn(ioForTest);

        // Replay must run before the call below; otherwise EasyMock would still be recording
        // expectations.
        EasyMock.replay(mockAbstractIntegration);
        
        IntegrationObject io = mockAbstractIntegration.getIntegrationObject(customParameters);
        assertEquals("Incorect Integration Object record id", new Long(12345l), io.getRecordId());

	}
	
	/**
	 * If there were failures during the integration 
	 */
	public void testHandleIntegrationStatusForAnyFailures_Failures(){
		// A single bad count is enough to make getBad() exceed zero, so the helper marks the
		// integration failed.
		AbstractIntegration ai = new AbstractIntegration();
		ResultsHelper results = new ResultsHelper();
		results.addBad(1);
		
		ai.handleIntegrationStatusForAnyFailures(results);
		assertFalse("Integration Should have a failed status.", results.isIntegrationSuccessful());
		
	}
	
	/**
	 * A new ResultsHelper with no bad records stays successful, which shows its default status.
	 */
	public void testHandleIntegrationStatusForAnyFailures_NoFailures(){
		AbstractIntegration ai = new AbstractIntegration();
		ResultsHelper results = new ResultsHelper();
		ai.handleIntegrationStatusForAnyFailures(results);
		assertTrue("Integration Should have a successful status.", results.isIntegrationSuccessful());
	}
	
	/**
	 * The localized flag on the Integration Object is copied onto the query.
	 */
	public void testhandleLocalizedOutboundQueryFlag_Localized(){
		AbstractIntegration ai = new AbstractIntegration();
		IntegrationObject io = new IntegrationObject();
		io.setIsLocalizedOutboundQuery(true);
		QuatavioQuery quatavioQuery = new QuatavioQuery();
		
		ai.handleLocalizedOutboundQueryFlag(io, quatavioQuery);
		assertTrue(quatavioQuery.isLocalized());
	}
	/**
	 * When the flag is false the query is left unchanged, so it stays non-localized by default.
	 */
	public void testhandleLocalizedOutboundQueryFlag_NotLocalized(){
		AbstractIntegration ai = new AbstractIntegration();
		IntegrationObject io = new IntegrationObject();
		io.setIsLocalizedOutboundQuery(false);
		QuatavioQuery quatavioQuery = new QuatavioQuery();
		
		ai.handleLocalizedOutboundQueryFlag(io, quatavioQuery);
		assertFalse(quatavioQuery.isLocalized());
	}

}
