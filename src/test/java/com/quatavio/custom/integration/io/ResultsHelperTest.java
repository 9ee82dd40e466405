/*
 * Checks the ResultsHelper success flag in its default and failed states, and FailureRecord
 * error-message truncation on each side of the size limit.
 */
package com.quatavio.custom.integration.io;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

public class ResultsHelperTest extends TestCase {

	public void testMarkIntegrationFailed() {
		ResultsHelper results = new ResultsHelper();
		
		results.markIntegrationFailed();
		
		assertFalse("Integration should be marked as failed.", results.isIntegrationSuccessful());
	}

	public void testIsIntegrationSuccessful() {
		ResultsHelper results = new ResultsHelper();
		
		assertTrue("Integration should be marked as successful.", results.isIntegrationSuccessful());
	}

	public void testTruncateErrorMessage() {
		// One character under the limit, 998 characters, must come back unchanged.
		String shortErrorMessage = StringUtils.repeat("a", ResultsHelper.FailureRecord.ERROR_TEXT_FIELD_SIZE - 1);
		// A null record is accepted because the FailureRecord constructor does no null check; only
		// ResultsHelper.addFailureRecord rejects one.
		ResultsHelper.FailureRecord failure = new ResultsHelper.FailureRecord(null, shortErrorMessage, null);
		assertEquals("Error message was incorrectly truncated.", shortErrorMessage, failure.getErrorMessage());
		
		// 1000 characters exceed the 999 limit, so the expected result is the first 995 characters
		// plus "...", 998 characters in all.
		String longErrorMessage = StringUtils.repeat("a", ResultsHelper.FailureRecord.ERROR_TEXT_FIELD_SIZE + 1);
		// setErrorMessage is protected and reachable because the test shares the package; it
		// applies the same truncation as the constructor.
		failure.setErrorMessage(longErrorMessage);		
		String truncatedErrorMessage = StringUtils.substring(longErrorMessage, 0, ResultsHelper.FailureRecord.ERROR_TEXT_FIELD_SIZE - 4) + "...";		
		assertEquals("Error message was incorrectly truncated.", truncatedErrorMessage, failure.getErrorMessage());
	}

}
